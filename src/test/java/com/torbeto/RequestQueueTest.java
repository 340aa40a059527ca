/*
 * Drives the request queue against a local HttpServer and records each listener call as a string
 * in results. send builds a GET when there is no body and a POST otherwise, tags it, optionally
 * swaps its retry policy and enqueues it. settle then pumps the paused main looper and sleeps in
 * 20 ms steps until enough results arrive or time runs out. The tests cover main-thread delivery,
 * errors for a 404, a non-JSON body and a refused connection, cancellation by tag, and retries
 * counted through hits.
 */
package com.torbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    private HttpServer server;
    /**
     * Counts every request the server receives, including timed-out tries and retries; handlers
     * run on pool threads, so it is atomic.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private final List<String> results = new ArrayList<>();
    private final RequestQueue queue = new RequestQueue();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which send reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers the body it got; /slow?ms= answers after a delay; /text answers no JSON
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/slow")) {
                try {
                    // The query has the form ms=N; substring(3) drops the three-character prefix,
                    // so /slow?ms=350 sleeps 350 ms.
                    Thread.sleep(Long.parseLong(exchange.getRequestURI().getQuery().substring(3)));
                } catch (InterruptedException e) {
                    return;
                }
                body = "{\"late\":true}".getBytes();
            } else if (path.equals("/text")) {
                body = "not json".getBytes();
            }
            int status = path.equals("/missing") ? 404 : 200;
            // A length of -1 tells HttpServer that no body follows, which is the case for a
            // bodiless GET to /missing.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A thread pool lets a sleeping /slow handler run while other requests are still answered.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Request send(String path, JSONObject body, Object tag, RetryPolicy policy) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        Request request = new Request(body == null ? Request.Method.GET : Request.Method.POST, url, body, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Recording the thread lets the tests check that replies are delivered on the main
                // looper.
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                results.add((main ? "main " : "other ") + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse() {
                results.add("error " + path);
            }
        });
        request.setTag(tag);
        if (policy != null) {
            request.setRetryPolicy(policy);
        }
        queue.add(request);
        return request;
    }

    private void settle(int count, long ms) throws InterruptedException {
        for (long waited = 0; waited < ms && results.size() < count; waited += 20) {
            // Under Robolectric the main looper does not run by itself, so posted deliveries only
            // happen when it is idled forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void replyReachesTheListenerOnTheMainThread() throws Exception {
        send("/echo", new JSONObject().put("name", "Ann"), null, null);
        settle(1, 5000);
        assertEquals(List.of("main {\"name\":\"Ann\"}"), results);
    }

    @Test
    public void failuresReachTheErrorListener() throws Exception {
        send("/missing", null, null, null);
        send("/text", null, null, null);
        String closed = "http://127.0.0.1:1/none";
        // Port 1 on the loopback address is expected to refuse the connection, so only the error
        // listener can fire.
        queue.add(new Request(Request.Method.GET, closed, null, response -> results.add("reply"), () -> results.add("error closed")));
        settle(3, 5000);
        assertEquals(3, results.size());
        assertTrue(results.containsAll(List.of("error /missing", "error /text", "error closed")));
    }

    @Test
    public void cancellingATagSilencesItsRequests() throws Exception {
        send("/slow?ms=300", null, "Screen", null);
        send("/slow?ms=300", null, "Other", null);
        // Only the Screen request is cancelled. settle asks for 2 results but at most 1 can come,
        // so it waits the full 1500 ms, long enough for a cancelled reply to show up if it were
        // delivered.
        queue.cancelAll("Screen");
        settle(2, 1500);
        assertEquals(List.of("main {\"late\":true}"), results);
    }

    @Test
    public void timeoutIsRetriedAsThePolicyAllows() throws Exception {
        // 250 ms times out, the retry waits 500 ms and gets the reply
        Request retried = send("/slow?ms=350", null, null, new BackoffRetryPolicy(250, 1f));
        settle(1, 5000);
        assertEquals(List.of("main {\"late\":true}"), results);
        // An attempt count of 1 means exactly one retry followed the first timeout.
        assertEquals(1, retried.retryPolicy.getAttemptCount());
        // Two hits: the first try, which timed out, and the retry, which got the reply.
        assertEquals(2, hits.get());

        // One retry only: the second timeout is the error
        results.clear();
        // With multiplier 1 the timeouts are 200 ms and then 400 ms, both far short of the 3000 ms
        // the server takes.
        send("/slow?ms=3000", null, null, new BackoffRetryPolicy(200, 1f));
        settle(1, 5000);
        assertEquals(List.of("error /slow?ms=3000"), results);
        // Two more hits, the first try and its single retry, bring the total from 2 to 4.
        assertEquals(4, hits.get());
    }
}
