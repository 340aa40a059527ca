/*
 * Holds what RequestQueue needs to send one JSON request and report its result: method, URL,
 * optional body, both listeners, a retry policy and a tag used for cancelling.
 */
package com.torbeto;

import org.json.JSONObject;

// One JSON request
public class Request {
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    final int method;
    final String url;
    final JSONObject body;
    final Response.Listener listener;
    final Response.ErrorListener errorListener;
    RetryPolicy retryPolicy = new BackoffRetryPolicy();
    // For cancelling
    Object tag;
    /**
     * Volatile because cancelAll may set it on one thread while the main thread reads it before
     * delivering.
     */
    volatile boolean cancelled;

    public Request(int method, String url, JSONObject body, Response.Listener listener, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
