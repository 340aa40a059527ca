package com.torbeto;

// Listeners of a request
public final class n {
    // Receives the parsed reply
    public interface b_2 {
        void a(Object response);
    }

    // Told of any failure
    public interface a_2 {
        void a();
    }
}
