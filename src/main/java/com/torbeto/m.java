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
public class m {
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<l> pending = ConcurrentHashMap.newKeySet();

    // Sends the request
    public final void a(final l request) {
        pending.add(request);
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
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
    public final void a(Object tag) {
        for (l request : pending) {
            if (tag != null && tag.equals(request.l_2)) {
                request.cancelled = true;
                pending.remove(request);
            }
        }
    }

    private void deliver(final l request, final JSONObject reply) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pending.remove(request);
                if (request.cancelled) {
                    return;
                }
                if (reply != null) {
                    request.listener.a(reply);
                } else {
                    request.errorListener.a();
                }
            }
        });
    }

    // Sends again after each timeout until the policy gives up
    private static String send(l request) throws Exception {
        while (true) {
            try {
                return sendOnce(request);
            } catch (SocketTimeoutException e) {
                request.j.retry(new RetryException(e.getMessage()));
            }
        }
    }

    private static String sendOnce(l request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(request.j.getCurrentTimeout());
            connection.setReadTimeout(request.j.getCurrentTimeout());
            connection.setRequestMethod(request.method == 1 ? "POST" : "GET");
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
            connection.disconnect();
        }
    }
}
