/*
 * Sends one request to the server off the main thread and returns the response body as a string.
 * The request's params, plus the package, version code and language taken from AppConstants, are
 * packed into one JSON object. That object goes out as the single form field "data", by GET or
 * POST according to the request's method code; any other code returns null.
 */
package com.garbevan.cleaner.security.aisecurity;

import android.os.AsyncTask;

import com.garbevan.cleaner.security.aisecurity.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequestTask extends AsyncTask<ServerRequestTask.Request, Map<String, Integer>, String> {

    @Override
    protected String doInBackground(Request... requests) {
        // Only the first Request handed to execute is used.
        Request request = requests[0];

        // These puts change the caller's own params map and replace any caller entries under the
        // same three keys.
        request.params.put("package", AppConstants.sPackageName);
        request.params.put("versioncode", String.valueOf(AppConstants.sVersionCode));
        request.params.put("lang", AppConstants.sLanguage);
        JSONObject body = new JSONObject();
        for (String key : request.params.keySet()) {
            try {
                body.put(key, request.params.get(key));
            } catch (JSONException e) {
            }
    }

        Map<String, String> form = new HashMap<String, String>();

        // For params {"id":"7"} the form becomes
        // data={"id":"7","package":…,"versioncode":…,"lang":…}, with key order left to JSONObject.
        form.put("data", body.toString());

        String result;
        switch (request.method)
{
    case AppConstants.HTTP_METHOD_GET:
        result = NetworkUtils.httpGet(request.url, request.headers, form);
        break;

    case AppConstants.HTTP_METHOD_POST:
        result = NetworkUtils.httpPost(request.url, request.headers, form);
        break;

    default:
        result = null;
        break;
}

        return result;
    }

    public static class Request {
        public Map<String, String> headers;
        public Map<String, String> params;
        public String url;
        public int method;

        public Request(String url, int method) {
            headers = new HashMap<String, String>();
            params = new HashMap<String, String>();
            this.url = url;
            this.method = method;
        }
    }
}
