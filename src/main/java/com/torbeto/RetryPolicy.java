package com.torbeto;

/**
 * Decides how long a request waits and whether a timed-out request is sent again.
 */
public interface RetryPolicy {
    int getCurrentTimeout();

    // Throws the error when no attempt is left
    void retry(RetryException error) throws RetryException;

    int getAttemptCount();
}
