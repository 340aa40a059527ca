/*
 * Tracks one request's timeout and attempt count: each retry call counts an attempt and grows the
 * timeout by the backoff multiplier, and once attempts exceed the fixed limit of one the passed
 * error is rethrown to stop retrying.
 */
package com.torbeto;

public final class BackoffRetryPolicy implements RetryPolicy {

    private static final int SOCKET_TIMEOUT_MS = 2500;
    private static final int DEF_MAX_RETRIES = 1;
    private static final float DEF_BACKOFF_MULTIPLIER = 1f;

    private int timeoutMs;
    private int attemptCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    public BackoffRetryPolicy() {
        this(SOCKET_TIMEOUT_MS, DEF_BACKOFF_MULTIPLIER);
    }

    public BackoffRetryPolicy(int initialTimeoutMs, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
        this.maxRetries = DEF_MAX_RETRIES;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public final int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public final void retry(RetryException error) throws RetryException {
        attemptCount++;
        // With the defaults, 2500 becomes 2500 + 2500 * 1 = 5000, and the float result is narrowed
        // back to int by the compound assignment.
        timeoutMs += (timeoutMs * backoffMultiplier);
        // With a limit of 1, the first retry passes and the second throws.
        boolean hasAttemptRemaining = attemptCount <= maxRetries;
        if (!hasAttemptRemaining) {
            throw error;
        }
    }

    @Override
    public final int getAttemptCount() {
        return attemptCount;
    }
}
