// A stand-in for the app's web service (R.string.webservice, http://127.0.0.1:18080/), which can't be had here.
// It keeps users, audios, stories and conversations in memory and answers every call from what was stored
// before, as the README's table sets out. It sends no push messages.
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WebServiceStub {
    private static final String BASE = "http://127.0.0.1:18080/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter AUDIO_TIME = TIME.withZone(ZoneId.of("CST6CDT")); // audio items
    private static final DateTimeFormatter STORY_TIME = TIME.withZone(ZoneId.of("UTC"));      // getMyStoryList
    /** The owner's fields copied into the flat "audio + user" objects. */
    private static final String[] USER_FIELDS = {"userId", "name", "country", "city", "countryFlag",
            "profileImage", "profileImageUpdated", "anonymous", "firebaseId"};

    /** A stored audio; its storyId is its own id when it is a story. */
    private record Audio(int seq, String userId, String storyId, byte[] data, int duration, Instant time) {
        String id() { return String.valueOf(seq); }
        String path() { return "Audio/" + seq + ".amr"; }
    }

    private static final class Story {
        final Audio audio;
        final String name;
        int replyCount; // unheard replies
        final Set<String> viewedBy = new HashSet<>();
        final List<Audio> replies = new ArrayList<>();

        Story(Audio audio, String name) { this.audio = audio; this.name = name; }
    }

    private static final class Conv {
        final String id, a, b;
        final List<Audio> messages = new ArrayList<>();
        final Set<String> opened = new HashSet<>(); // ids of messages the receiver has opened

        Conv(String id, String a, String b) { this.id = id; this.a = a; this.b = b; }
        boolean has(String user) { return a.equals(user) || b.equals(user); }
        String other(String user) { return a.equals(user) ? b : a; }
        Audio last() { return messages.get(messages.size() - 1); }
    }

    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Audio> audios = new HashMap<>(); // by audioPath
    private final Map<String, Story> stories = new LinkedHashMap<>();
    private final Map<String, Conv> conversations = new LinkedHashMap<>();
    private final Random random = new Random();
    private int lastAudio, lastConv;
    private long lastImageStamp;

    private final HttpServer server;
    private final ExecutorService executor;

    private WebServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        executor = Executors.newFixedThreadPool(4);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Binds 127.0.0.1:18080 and starts serving. */
    public static WebServiceStub start() throws IOException {
        return new WebServiceStub();
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("images/") && path.endsWith(".jpg")) {
                byte[] image;
                synchronized (this) {
                    image = images.get(path.substring("images/".length(), path.length() - ".jpg".length()));
                }
                if (image == null) send(ex, 404, result(0));
                else send(ex, 200, "image/jpeg", image);
                return;
            }
            if (path.equals("privacy.html") || path.equals("terms.html")) { // the pages Settings opens
                String title = path.equals("privacy.html") ? "Privacy policy" : "Terms of use";
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>The " + title.toLowerCase()
                        + " page of the web service stand-in.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer;
            try {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                synchronized (this) {
                    answer = route(path, q, body);
                }
            } catch (RuntimeException e) { // bad JSON, a field of the wrong kind, bad Base64 or %-escape
                answer = result(0);
            }
            if (answer == null) send(ex, 404, result(0));
            else send(ex, 200, answer);
        } finally {
            ex.close();
        }
    }

    private JsonObject route(String path, Map<String, String> q, JsonObject b) {
        return switch (path) {
            case "UserLogin.php" -> login(b);
            case "uploadAudio.php" -> upload(b);
            case "getAnyAudio.php" -> anyAudio(str(b, "userId"), str(b, "lastAudioId"));
            case "updateAudioViewGlobal.php" -> markViewed(q.get("userId"), q.get("storyId"));
            case "getMyStoryList.php" -> myStories(str(b, "userId"));
            case "getStoryReplies.php" -> storyReplies(q.get("storyId"), q.get("uid"));
            case "getConversations.php" -> conversationList(q.get("uid"));
            case "getConversationAudio.php" -> conversationAudio(q.get("convId"), q.get("uid"));
            case "getAudioFile.php" -> audioFile(str(b, "audioPath"));
            default -> null;
        };
    }

    private JsonObject login(JsonObject b) {
        String id = str(b, "userId");
        if (id == null || id.isEmpty()) return result(0);
        String encoded = str(b, "profileImageEncoded");
        byte[] image = encoded == null || encoded.isEmpty() ? null : Base64.getMimeDecoder().decode(encoded);
        JsonObject old = users.get(id);
        JsonObject user = old == null ? new JsonObject() : old.deepCopy();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) user.add(e.getKey(), e.getValue());
        user.remove("profileImageEncoded");
        if (image != null) {
            images.put(id, image);
            lastImageStamp = Math.max(System.currentTimeMillis(), lastImageStamp + 1);
            user.addProperty("profileImage", BASE + "images/" + id + ".jpg");
            user.addProperty("profileImageUpdated", String.valueOf(lastImageStamp));
        } else if (images.containsKey(id)) { // the stored picture stays the user's picture
            user.add("profileImage", old.get("profileImage"));
            user.add("profileImageUpdated", old.get("profileImageUpdated"));
        }
        users.put(id, user);
        JsonObject r = result(1);
        if (str(user, "profileImage") != null) r.add("profileImage", user.get("profileImage"));
        r.addProperty("updateRequired", false);
        return r;
    }

    private JsonObject upload(JsonObject b) {
        String uid = str(b, "userId"), audio = str(b, "audio"), storyId = str(b, "storyId");
        if (uid == null || !users.containsKey(uid) || audio == null || !b.has("mode")) return result(0);
        byte[] data = Base64.getMimeDecoder().decode(audio);
        int duration = b.has("duration") ? b.get("duration").getAsInt() : 0;
        Story story = stories.get(storyId);
        String message;
        switch (b.get("mode").getAsInt()) {
            case 1 -> {
                long n = stories.values().stream().filter(s -> s.audio.userId().equals(uid)).count() + 1;
                Story s = new Story(newAudio(uid, null, data, duration), "Story " + n);
                stories.put(s.audio.id(), s);
                message = "Your story \"" + s.name + "\" is posted";
            }
            case 2 -> {
                if (story == null) return result(0);
                story.replies.add(newAudio(uid, storyId, data, duration));
                story.replyCount++;
                message = "Your reply is posted";
            }
            case 3 -> {
                String other = str(b, "otherUserId");
                if (story == null || !story.audio.userId().equals(uid) || other == null || other.equals(uid)
                        || !users.containsKey(other)) return result(0);
                Conv c = conversations.values().stream().filter(x -> x.has(uid) && x.has(other)).findFirst()
                        .orElseGet(() -> {
                            Conv n = new Conv(String.valueOf(++lastConv), uid, other);
                            conversations.put(n.id, n);
                            return n;
                        });
                c.messages.add(newAudio(uid, storyId, data, duration));
                message = "Your answer is posted";
            }
            case 4 -> {
                Conv c = conversations.get(str(b, "conversationId"));
                if (c == null || !c.has(uid)) return result(0);
                c.messages.add(newAudio(uid, storyId, data, duration));
                message = "Your message is posted";
            }
            default -> { return result(0); }
        }
        return ok("message", new JsonPrimitive(message));
    }

    private Audio newAudio(String uid, String storyId, byte[] data, int duration) {
        int seq = ++lastAudio;
        Audio a = new Audio(seq, uid, storyId == null ? String.valueOf(seq) : storyId, data, duration, Instant.now());
        audios.put(a.path(), a);
        return a;
    }

    private JsonObject anyAudio(String uid, String lastAudioId) {
        if (uid == null || !users.containsKey(uid)) return result(0);
        List<Story> left = stories.values().stream().filter(s -> !s.audio.userId().equals(uid)
                && !s.viewedBy.contains(uid) && !s.audio.id().equals(lastAudioId)).toList();
        if (left.isEmpty()) return result(0);
        JsonObject r = flat(left.get(random.nextInt(left.size())).audio, true);
        r.addProperty("success", 1);
        return r;
    }

    private JsonObject markViewed(String uid, String storyId) {
        Story s = stories.get(storyId);
        if (s == null || uid == null || !users.containsKey(uid)) return result(0);
        s.viewedBy.add(uid);
        return result(1);
    }

    private JsonObject myStories(String uid) {
        if (uid == null || !users.containsKey(uid)) return result(0);
        List<Story> mine = new ArrayList<>(stories.values());
        Collections.reverse(mine); // newest first
        JsonArray list = new JsonArray();
        for (Story s : mine) {
            if (!s.audio.userId().equals(uid)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("storyId", s.audio.id());
            o.addProperty("storyName", s.name);
            o.addProperty("timestamp", STORY_TIME.format(s.audio.time()));
            o.addProperty("replyCount", s.replyCount);
            list.add(o);
        }
        return ok("Stories", list);
    }

    private JsonObject storyReplies(String storyId, String uid) {
        Story s = stories.get(storyId);
        if (s == null || !s.audio.userId().equals(uid)) return result(0);
        JsonArray list = new JsonArray();
        for (Audio a : s.replies) list.add(flat(a, false));
        s.replyCount = 0;
        return ok("AudioList", list);
    }

    private JsonObject conversationList(String uid) {
        if (uid == null || !users.containsKey(uid)) return result(0);
        JsonArray list = new JsonArray();
        conversations.values().stream().filter(c -> c.has(uid))
                .sorted(Comparator.comparingInt((Conv c) -> c.last().seq()).reversed()) // latest activity first
                .forEach(c -> {
                    JsonObject other = users.get(c.other(uid)), o = new JsonObject();
                    o.addProperty("conversationId", c.id);
                    o.addProperty("userId", c.other(uid));
                    copy(o, "name", other, "name");
                    copy(o, "countryName", other, "country");
                    copy(o, "countryFlag", other, "countryFlag");
                    copy(o, "profieImage", other, "profileImage");
                    o.addProperty("messageCount", c.messages.stream()
                            .filter(m -> !m.userId().equals(uid) && !c.opened.contains(m.id())).count());
                    o.addProperty("isLastMine", c.last().userId().equals(uid));
                    list.add(o);
                });
        return ok("ConvList", list);
    }

    private JsonObject conversationAudio(String convId, String uid) {
        Conv c = conversations.get(convId);
        if (c == null || uid == null || !c.has(uid)) return result(0);
        JsonArray list = new JsonArray();
        for (Audio m : c.messages) {
            JsonObject o = new JsonObject();
            o.addProperty("audioId", m.id());
            o.addProperty("userId", m.userId());
            o.addProperty("audioPath", m.path());
            o.addProperty("duration", m.duration());
            o.addProperty("timestamp", AUDIO_TIME.format(m.time()));
            o.addProperty("viewStatus", c.opened.contains(m.id()) ? 1 : 0);
            list.add(o);
        }
        for (Audio m : c.messages) if (!m.userId().equals(uid)) c.opened.add(m.id());
        JsonObject r = ok("AudioList", list);
        r.add("OtherUser", users.get(c.other(uid)).deepCopy());
        return r;
    }

    private JsonObject audioFile(String path) {
        Audio a = audios.get(path);
        if (a == null) return result(0);
        return ok("audio", new JsonPrimitive(Base64.getEncoder().encodeToString(a.data())));
    }

    /** One flat object: the audio's fields over its sender's public UserBean fields. */
    private JsonObject flat(Audio a, boolean withAudio) {
        JsonObject o = new JsonObject(), user = users.get(a.userId());
        for (String f : USER_FIELDS) copy(o, f, user, f);
        o.addProperty("audioId", a.id());
        o.addProperty("storyId", a.storyId());
        o.addProperty("audioPath", a.path());
        o.addProperty("duration", a.duration());
        o.addProperty("timestamp", AUDIO_TIME.format(a.time()));
        if (withAudio) o.addProperty("audio", Base64.getEncoder().encodeToString(a.data()));
        return o;
    }

    private static void copy(JsonObject to, String toKey, JsonObject from, String fromKey) {
        if (from != null && from.has(fromKey)) to.add(toKey, from.get(fromKey));
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = result(1);
        o.add(key, value);
        return o;
    }

    private static JsonObject result(int success) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
