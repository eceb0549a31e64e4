/*
 * Keeps OkHttp cookies in memory for the life of the process, shared through the one instance
 * getInstance returns. OkHttp calls saveFromResponse after responses and loadForRequest before
 * requests, and both methods are synchronized on the jar.
 */
package com.norbeto.android.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class MemoryCookieJar implements CookieJar {

    /**
     * Keyed by exact host, so cookies reach only requests to that same host string.
     */
    private final HashMap<String, List<Cookie>> cookiesByHost = new HashMap<>();
    private static MemoryCookieJar instance;

    public static MemoryCookieJar getInstance() {

        if (instance == null)
            instance = new MemoryCookieJar();

        return instance;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {

        final List<Cookie> cookies = cookiesByHost.get(url.host());

        if (cookies == null)
            return new ArrayList<>();

        else
            return cookies;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        // Each new cookie joins the host's earlier ones, replacing one of the same name, domain and path.
        final List<Cookie> merged = new ArrayList<>(loadForRequest(url));
        for (Cookie cookie : cookies) {
            for (Iterator<Cookie> it = merged.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                // Example: a stored session=1 on path / is replaced by a new session=2 on /, but
                // is kept beside one on /api.
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path()))
                    it.remove();
            }
            merged.add(cookie);
        }
        cookiesByHost.put(url.host(), merged);
    }

}
