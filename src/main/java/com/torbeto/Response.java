package com.torbeto;

// Listeners of a request
public final class Response {
    // Receives the parsed reply
    public interface Listener {
        void onResponse(Object response);
    }

    // Told of any failure
    public interface ErrorListener {
        void onErrorResponse();
    }
}
