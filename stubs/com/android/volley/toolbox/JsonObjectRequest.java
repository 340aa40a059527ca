// Stand-in for the networking library's JSON object request: the app's own request class does the work.
package com.android.volley.toolbox;

import com.torbeto.Request;
import com.torbeto.Response;

import org.json.JSONObject;

public class JsonObjectRequest extends Request {
    public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
