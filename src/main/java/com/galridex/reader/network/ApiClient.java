/*
 * Turns a path and a parameter map into one blocking HttpURLConnection call and returns the body
 * text with its status code. url() puts authToken, userId, orgId and mobile first in every query;
 * GET requests add their params to that query, while POST requests send them as a UTF-8 form body
 * instead. Bodies are read for both success and error codes, and connection or read failures reach
 * the caller as IOException.
 */
package com.galridex.reader.network;

import com.galridex.applicationlevel.ApplicationLevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends requests to the reader API. The base URL is the system property galridex.api.url, so a run
 * or test can point it at a local server. Every request carries the session's credentials.
 */
public class ApiClient {

    /**
     * 15000 ms is used both for connecting and for each read, so a stalled server fails after
     * about 15 seconds per wait.
     */
    private static final int TIMEOUT_MS = 15000;

    public static ServiceResponse doGetRequest(String path, Map<String, String> params) throws IOException {
        return send("GET", path, params);
    }

    public static ServiceResponse doGetRequest(String path, Map<String, String> params, boolean flag) throws IOException {
        return send("GET", path, params);
    }

    public static ServiceResponse doPostRequest(String path, Map<String, String> params) throws IOException {
        return send("POST", path, params);
    }

    private static ServiceResponse send(String method, String path, Map<String, String> params) throws IOException {
        // POST passes null here, so its params go only into the body and not into the URL.
        HttpURLConnection connection = (HttpURLConnection) url(path, method.equals("GET") ? params : null).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                // Example: {message=hi there} becomes the body message=hi+there.
                byte[] body = encode(params).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // Codes 400 and up keep their body on the error stream; getInputStream would throw
            // there instead of returning it.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new ServiceResponse(read(in), status);
        } finally {
            // Releases the connection on every path, including when an exception is thrown.
            connection.disconnect();
        }
    }

    /** The URL of path on the base URL setting, with the session's credentials and params. */
    public static URL url(String path, Map<String, String> params) throws IOException {
        ApplicationLevel app = ApplicationLevel.getInstance();
        // LinkedHashMap keeps insertion order, so credentials come first; a param with the same
        // key replaces the credential's value but keeps its position.
        Map<String, String> query = new LinkedHashMap<>();
        // Without an application instance these values are null, which encode() writes as empty
        // strings.
        query.put("authToken", app == null ? null : app.getSessionId());
        query.put("userId", app == null ? null : app.getSignedInUserId());
        query.put("orgId", app == null ? null : app.getOrgId());
        query.put("mobile", "mobile");
        if (params != null) {
            query.putAll(params);
        }
        String base = System.getProperty("galridex.api.url", "https://learn.example/readerapi/");
        if (!base.endsWith("/")) {
            base += "/";
        }
        // Trimming on both sides leaves exactly one slash: base api plus path /chat/1 gives
        // api/chat/1, not api//chat/1.
        String relative = path.startsWith("/") ? path.substring(1) : path;
        return new URL(base + relative + "?" + encode(query));
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Null values become empty, so {a=x y, b=null} encodes to a=x+y&b=.
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Returns "" for a null stream, which getErrorStream can give when the server sent no body.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
