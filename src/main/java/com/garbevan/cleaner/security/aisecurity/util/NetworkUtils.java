package com.garbevan.cleaner.security.aisecurity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garbevan.cleaner.security.aisecurity.lib.net.StreamReader;
import com.garbevan.cleaner.security.aisecurity.lib.net.UrlRequest;

import java.util.Map;

/**
 * Connectivity check and the form-encoded HTTP requests of the server tasks. The requests return
 * the response body, or null on any failure or a status other than 200.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectMan.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * params go into the url's query string.
     */
    public static String httpGet(String url, Map<String, String> headers, Map<String, String> params) {
        return request(url, UrlRequest.REQUEST_METHOD.METHOD_GET, headers, params);
    }

    /**
     * params are sent as form fields in the body.
     */
    public static String httpPost(String url, Map<String, String> headers, Map<String, String> params) {
        return request(url, UrlRequest.REQUEST_METHOD.METHOD_POST, headers, params);
    }

    private static String request(String url, UrlRequest.REQUEST_METHOD method,
                                  Map<String, String> headers, Map<String, String> params) {
        try {
            UrlRequest request = new UrlRequest(url, method);
            request.setHeaders(headers);
            request.setParams(params);
            return StreamReader.readInputStream(request.execute());
        } catch (Exception e) {
            return null;
        }
    }
}
