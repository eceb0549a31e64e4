package com.norbeto.android.hirustar;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the server stand-in (stubs/server) once per test JVM on a free port and points the app at
 * it through api.base. post() reaches it directly: the show's side (account status, event state, minimum
 * version) and accounts made for a test.
 */
public class ServerStandIn {

    public static String start() {
        String base = System.getProperty("standin.base");
        try {
            if (base == null) {
                ProcessBuilder builder = new ProcessBuilder("node", "server.js").directory(new File("stubs/server"));
                builder.environment().put("PORT", "0");
                final Process process = builder.redirectErrorStream(true).start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                base = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1);
                System.setProperty("standin.base", base);
            }
        } catch (Exception e) {
            throw new AssertionError("the server stand-in did not start", e);
        }
        System.setProperty("api.base", base);
        return base;
    }

    public static String post(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(start() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                return in.readLine();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
