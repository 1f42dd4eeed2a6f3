/*
 * Collects key/value pairs and renders them as one URL-encoded string, shaped by the HTTP method
 * it is given.
 */
package com.brasaren.fiveseven.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, URL-encoded as UTF-8: "?a=1&b=2" for a GET's query (empty with none),
 * "a=1&b=2" for a POST body.
 */
public class SGRequestParams {
    /**
     * Insertion order is kept, so pairs come out in the order they were put; putting an existing
     * key replaces its value but keeps its first position.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String toString(String method) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator depends on whether anything has been written yet, so there is no
            // leading "&".
            sb.append(sb.length() == 0 ? "" : "&").append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        // Example: put("a","1"), put("b","x y") gives "?a=1&b=x+y" for "GET" and "a=1&b=x+y" for
        // any other method; the check is case-sensitive, so "get" gets no "?".
        return "GET".equals(method) && sb.length() > 0 ? "?" + sb : sb.toString();
    }

    private static String encode(String text) {
        try {
            // A null key or value is written as an empty string rather than the text "null".
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this checked exception is only rewrapped.
            throw new IllegalStateException(e);
        }
    }
}
