/*
 * Performs one blocking HTTP GET or POST with HttpURLConnection and hands back the response body
 * stream. Callers construct it with a URL and method, may set headers and params, then call
 * execute. setParams rewrites the URL for GET, so it must come before execute, while POST params
 * are encoded into the body only at execute time. Both paths use openConnection for timeouts and
 * the form content type, then applyHeaders, and return the stream only on status 200, otherwise
 * null.
 */
package com.garbevan.cleaner.security.aisecurity.lib.net;

import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UrlRequest {

    public enum REQUEST_METHOD {
        METHOD_GET, METHOD_POST
    }

    protected String url;

    protected REQUEST_METHOD method;

    protected Map<String, String> postParams;

    protected Map<String, String> headers;

    /**
     * Milliseconds allowed to establish the connection (5 s); readTimeout below allows 30,000 ms
     * between reads.
     */
    protected int connectTimeout = 5000;

    protected int readTimeout = 30 * 1000;

    public UrlRequest(String url, REQUEST_METHOD method) throws Exception {
        this.url = url;
        this.method = method;
        Uri.parse(this.url).getScheme();
    }

    /**
     * Runs after openConnection, so a caller's Content-Type header replaces the form type set
     * there; a null or empty map adds nothing.
     */
    private void applyHeaders(HttpURLConnection urlConnection) {

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                urlConnection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

    }

    /**
     * get方法请求数据
     */
    private InputStream executeGet() throws Exception {

        InputStream is = null;
        HttpURLConnection connection = openConnection();
        // The method must be set before getResponseCode, which connects; setting it afterwards
        // throws.
        connection.setRequestMethod("GET");
        applyHeaders(connection);
        // Any status but 200, even another 2xx such as 204, yields null rather than a stream.
        int code = connection.getResponseCode();
        if (code == 200) {
            is = connection.getInputStream();
        }
        return is;
    }

    /**
     * Joins entries as key=value separated by '&', and only values are URL-encoded; e.g. {q: "a
     * b"} gives "q=a+b". A null map returns null, and an empty one an empty string.
     */
    private String buildQuery(Map<String, String> map) {
        StringBuffer buffer = null;
        if (map != null) {

            Set<String> keys = map.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = map.get(key);
                try {
                    // A null value makes encode throw; the exception is swallowed and the
                    // StringBuffer appends the text null.
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                }
                if (buffer == null) {
                    buffer = new StringBuffer();
                } else {
                    buffer.append("&");
                }
                buffer.append(key).append("=").append(value);
            }
            return buffer == null ? "" : buffer.toString();
        }
        return null;

    }

    private HttpURLConnection openConnection() throws Exception {
        URL realUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection)
                realUrl.openConnection();

        // Output is on for POST only: with it on, the platform sends a GET as POST. The form
        // content type is set on every connection, GET included.
        connection.setDoOutput(method == REQUEST_METHOD.METHOD_POST);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    private InputStream executePost() throws Exception {
        InputStream is = null;
        HttpURLConnection connection = openConnection();
        connection.setRequestMethod("POST");
        applyHeaders(connection);
        // Without params no body is written; an empty map writes an empty body.
        if (postParams != null) {
            OutputStream os = connection.getOutputStream();
            String data = buildQuery(postParams);
            // Encoded values are plain ASCII, so default-charset bytes match UTF-8 for them.
            os.write(data.getBytes());
            os.close();
        }
        int code = connection.getResponseCode();
        if (code == 200) {
            is = connection.getInputStream();
        }
        return is;

    }

    public InputStream execute() throws Exception {
        InputStream is = null;
        // Any method other than POST, including null, goes through GET.
        if (method == REQUEST_METHOD.METHOD_POST) {
            is = executePost();

        } else {
            is = executeGet();
        }

        return is;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        // The map is kept for POST bodies whatever the method; for GET it is also folded into the
        // URL.
        this.postParams = params;
        if (params == null || params.isEmpty()) {
            return;
        }

        // Example: a url ending in /p with {q: "a b"} becomes .../p?q=a+b.
        if (method == REQUEST_METHOD.METHOD_GET) {
            StringBuffer buffer = new StringBuffer(url);
            String part = buildQuery(params);
            if (part != null) {
                buffer.append("?");
                buffer.append(part);
            }
            url = buffer.toString();
        }
    }
}
