package com.torbeto;

import org.json.JSONObject;

// One JSON request: method 0 is GET, 1 is POST
public class l {
    final int method;
    final String url;
    final JSONObject body;
    final n.b_2 listener;
    final n.a_2 errorListener;
    // Retry policy
    public RetryPolicy j = new BackoffRetryPolicy();
    // Tag, for cancelling
    public Object l_2;
    volatile boolean cancelled;

    public l(int method, String url, JSONObject body, n.b_2 listener, n.a_2 errorListener) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.errorListener = errorListener;
    }
}
