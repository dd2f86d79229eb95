/*
 * Sends one form-encoded POST to the backend and returns the reply body as text. call() first
 * builds the whole form from the pairs. It then opens a connection to the configured address
 * joined with the method name, writes the form and reads the reply to its end, closing the streams
 * and disconnecting on every path. One shared instance comes from getInstance(). The instance
 * holds no fields, so each call builds or reads everything anew.
 */
package ru.velretix.common.utils;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The app's one HTTP client. call() posts the name/value pairs as a form to the backend's
 * address plus the method name and returns the reply body. The address is a setting: the system
 * property "ru.velretix.api" (see README), else the default below.
 */
public class ApiClient {

    public static final String API_URL_PROPERTY = "ru.velretix.api";
    private static final String DEFAULT_API_URL = "http://localhost:8080/";
    /**
     * In milliseconds; it applies to connecting and to each blocking read on its own, so a long
     * reply can take more than 30 s overall if no single read waits that long.
     */
    private static final int TIMEOUT = 30000;

    private static ApiClient instance;

    /**
     * synchronized, so two threads asking at once still get the same single instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Each element of params has to be an android.util.Pair, or the cast below throws
     * ClassCastException; an empty list sends an empty body.
     */
    public String call(String apiMethod, List params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Object param : params) {
            Pair pair = (Pair) param;
            if (form.length() > 0) {
                form.append('&');
            }
            // Both halves go through String.valueOf, so a null first or second is sent as the text
            // "null"; e.g. ("request", "{\"a\":1}") becomes request=%7B%22a%22%3A1%7D.
            form.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(pair.second), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");

        URL url = new URL(System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL) + apiMethod);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            out = connection.getOutputStream();
            out.write(body);
            out.flush();
            in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4096 bytes at a time until end of stream; HttpURLConnection's getInputStream
            // throws IOException for error statuses, so only a successful reply is read here.
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server names.
            return reply.toString("UTF-8");
        } finally {
            // Runs on every path, including exceptions thrown while connecting, writing or
            // reading.
            AppUtils.closeQuietly(out);
            AppUtils.closeQuietly(in);
            connection.disconnect();
        }
    }
}
