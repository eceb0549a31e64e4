package com.norbeto.android.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies are kept per host in memory only, so they are gone once the process ends.
 */
public class MemoryCookieJar implements CookieJar {

    private final HashMap<String, List<Cookie>> cookiesByHost = new HashMap<>();
    private static MemoryCookieJar instance;

    public static MemoryCookieJar getInstance() {

        if (instance == null)
            instance = new MemoryCookieJar();

        return instance;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {

        // Returns the stored list itself, or a new empty list for a host never seen.
        final List<Cookie> cookies = cookiesByHost.get(url.host());

        if (cookies == null)
            return new ArrayList<>();

        else
            return cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        // Each response replaces the host's whole list instead of merging it with earlier cookies.
        cookiesByHost.put(url.host(), cookies);
    }

}
