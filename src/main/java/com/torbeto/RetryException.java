package com.torbeto;

// A request that timed out, handed to the retry policy
public class RetryException extends Exception {
    public RetryException(String message) {
        super(message);
    }
}
