/*
 * Runs each added request on a shared cached thread pool and posts its outcome to the main looper.
 * The worker calls send, which repeats sendOnce after socket timeouts for as long as the request's
 * RetryPolicy allows. It then parses the body as a JSON object and hands it to deliver. cancelAll
 * flags matching requests so that deliver drops them, but the network call itself still runs to
 * completion.
 */
package com.torbeto;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Request queue: sends on background threads, delivers on the main thread
public class RequestQueue {
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent because add, cancelAll and deliver touch it from different threads.
     */
    private final Set<Request> pending = ConcurrentHashMap.newKeySet();

    // Sends the request
    public final void add(final Request request) {
        pending.add(request);
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                // A status of 300 or more, a timeout the policy gives up on, any other I/O error
                // and a body that is not a JSON object all become a null reply, which reaches the
                // error listener.
                try {
                    reply = new JSONObject(send(request));
                } catch (Exception e) {
                    reply = null;
                }
                deliver(request, reply);
            }
        });
    }

    // Cancels every request with the tag: they deliver nothing
    public final void cancelAll(Object tag) {
        for (Request request : pending) {
            // A null tag cancels nothing, and requests never given a tag are never matched.
            if (tag != null && tag.equals(request.tag)) {
                request.cancelled = true;
                pending.remove(request);
            }
        }
    }

    private void deliver(final Request request, final JSONObject reply) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pending.remove(request);
                // Checked on the main thread while delivering, so a cancel that comes after the
                // network finished but before this runs still suppresses both listeners.
                if (request.cancelled) {
                    return;
                }
                if (reply != null) {
                    request.listener.onResponse(reply);
                } else {
                    request.errorListener.onErrorResponse();
                }
            }
        });
    }

    // Sends again after each timeout until the policy gives up
    private static String send(Request request) throws Exception {
        while (true) {
            try {
                return sendOnce(request);
            } catch (SocketTimeoutException e) {
                // When attempts run out, the throw from retry ends the loop; otherwise the next
                // attempt rereads getCurrentTimeout in sendOnce.
                request.retryPolicy.retry(new RetryException(e.getMessage()));
            }
        }
    }

    private static String sendOnce(Request request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(request.retryPolicy.getCurrentTimeout());
            connection.setReadTimeout(request.retryPolicy.getCurrentTimeout());
            connection.setRequestMethod(request.method == Request.Method.POST ? "POST" : "GET");
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() >= 300) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(text);
            }
            return text.toString("UTF-8");
        } finally {
            // Runs on success and on every failure, after the streams above have been closed.
            connection.disconnect();
        }
    }
}
