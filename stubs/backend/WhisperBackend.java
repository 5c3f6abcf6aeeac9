/*
 * Answers the app's HTTP routes from memory on the loopback address, keeping users, whispers with
 * tags, likes, replies and reports, push devices and chat messages. Each request passes through
 * the dispatcher into the synchronized handle, which routes on method and path. Image routes and
 * POST /users need no token; every other route needs a bearer token of a user made by POST /users,
 * or it gets 401. Exceptions while handling become 400, lists are paged ten at a time from the
 * offset parameter, and each image is a single-colour PNG whose hue comes from the word's hash.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import okio.Buffer;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's REST backend and its image search, which can't be had here: a small HTTP
 * server on 127.0.0.1 that keeps users, whispers, tags, likes, reports, devices and messages in
 * memory and answers the routes of WhisperService, WhisperAnonymousService and ImageService.
 * Run it with the port as its argument. OkHttp's MockWebServer does the HTTP; every answer is
 * computed here from what was sent.
 */
public class WhisperBackend {

    private static final int PAGE_SIZE = 10;
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final int port;
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final List<Whisper> whispers = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Set<String>> reports = new HashMap<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private long clock;

    static class User {
        String id;
        String name;
        String token;
    }

    static class Whisper {
        String id;
        String text;
        String url;
        String replyTo;
        List<String> tags;
        String author;
        long createdAt;
        int replies;
        Set<String> likedBy = new HashSet<>();
    }

    static class Message {
        String senderId;
        String receiver;
        String text;
        long createdAt;
    }

    public WhisperBackend(int port) {
        this.port = port;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (RuntimeException | IOException e) {
                    return send(400, e.toString());
                }
            }
        });
    }

    public static void main(String[] args) throws IOException {
        WhisperBackend backend = new WhisperBackend(Integer.parseInt(args[0])).start();
        System.out.println("Whisper backend stand-in on http://127.0.0.1:" + backend.getPort());
    }

    public WhisperBackend start() throws IOException {
        server.start(InetAddress.getLoopbackAddress(), port);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public int getPort() {
        return server.getPort();
    }

    public synchronized List<JsonObject> getDevices() {
        return new ArrayList<>(devices);
    }

    public synchronized Set<String> getReporters(String whisperId) {
        return reports.getOrDefault(whisperId, new HashSet<>());
    }

    private synchronized MockResponse handle(RecordedRequest request) throws IOException {
        String method = request.getMethod();
        String[] target = request.getPath().split("\\?", 2);
        String[] path = target[0].substring(1).split("/");
        Map<String, String> query = parseQuery(target.length > 1 ? target[1] : null);
        if (path[0].equals("images")) {
            return path.length == 1 ? sendJson(findImages(request, query.getOrDefault("query", "")))
                    : sendImage(path[1].replace(".png", ""));
        }
        if (method.equals("POST") && path.length == 1 && path[0].equals("users")) {
            return sendJson(addUser(readJson(request, JsonObject.class)));
        }
        User user = authenticate(request);
        if (user == null) {
            return send(401, "unknown user");
        }
        String route = method + " " + path[0] + "/" + (path.length > 2 ? "*/" + path[2] : path.length > 1 ? path[1] : "");
        switch (route) {
            case "POST whispers/":
                return sendJson(toJson(addWhisper(user, readJson(request, Whisper.class)), user));
            case "GET whispers/":
                return sendWhispers(user, query);
            case "POST whispers/*/likes":
            case "DELETE whispers/*/likes":
            case "POST whispers/*/tags":
            case "POST whispers/*/report":
                Whisper whisper = findWhisper(path[1]);
                if (whisper == null) {
                    return send(404, "no whisper " + path[1]);
                } else if (path[2].equals("likes")) {
                    if (method.equals("POST")) {
                        whisper.likedBy.add(user.id);
                    } else {
                        whisper.likedBy.remove(user.id);
                    }
                    return sendJson(whisper.likedBy.size());
                } else if (path[2].equals("tags")) {
                    whisper.tags = readJson(request, new TypeToken<List<String>>() { }.getType());
                    return sendJson(whisper.tags);
                }
                reports.computeIfAbsent(whisper.id, id -> new HashSet<>()).add(user.id);
                return send(204, null);
            case "GET tags/":
                return sendJson(words(query.getOrDefault("query", "")));
            case "POST users/devices":
                devices.add(readJson(request, JsonObject.class));
                return send(204, null);
            case "POST messages/":
                addMessage(user, readJson(request, JsonObject.class));
                return send(204, null);
            case "GET messages/users":
                return sendJson(page(chats(user), query));
            default:
                if (method.equals("GET") && path[0].equals("messages") && path.length == 2) {
                    List<Message> page = page(conversation(user, path[1]), query);
                    Collections.reverse(page);
                    return sendJson(page);
                }
                return send(404, "no route " + route);
        }
    }

    private User authenticate(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        return authorization == null ? null : usersByToken.get(authorization.replaceFirst("^Bearer ", ""));
    }

    private User addUser(JsonObject newUser) {
        User user = new User();
        user.id = UUID.randomUUID().toString();
        user.name = newUser.has("name") ? newUser.get("name").getAsString() : user.id;
        user.token = UUID.randomUUID().toString();
        usersByToken.put(user.token, user);
        usersById.put(user.id, user);
        return user;
    }

    private Whisper addWhisper(User user, Whisper posted) {
        Whisper whisper = new Whisper();
        whisper.id = UUID.randomUUID().toString();
        whisper.text = posted.text;
        whisper.url = posted.url;
        whisper.replyTo = posted.replyTo;
        whisper.tags = posted.tags;
        whisper.author = user.id;
        whisper.createdAt = ++clock;
        Whisper parent = findWhisper(posted.replyTo);
        if (parent != null) {
            parent.replies++;
        }
        whispers.add(whisper);
        return whisper;
    }

    private Whisper findWhisper(String id) {
        return whispers.stream().filter(whisper -> whisper.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * A caller gets the likes of the other users: the app adds its own like itself.
     */
    private Map<String, Object> toJson(Whisper whisper, User caller) {
        Map<String, Object> json = new HashMap<>();
        json.put("id", whisper.id);
        json.put("text", whisper.text);
        json.put("url", whisper.url);
        json.put("replyTo", whisper.replyTo);
        json.put("tags", whisper.tags);
        json.put("replies", whisper.replies);
        json.put("likes", whisper.likedBy.size() - (whisper.likedBy.contains(caller.id) ? 1 : 0));
        json.put("createdAt", whisper.createdAt);
        return json;
    }

    private MockResponse sendWhispers(User user, Map<String, String> query) {
        String filter = query.getOrDefault("filter", "replyTo::");
        String replyTo = filter.startsWith("replyTo::") && filter.length() > "replyTo::".length()
                ? filter.substring("replyTo::".length()) : null;
        String text = query.get("query");
        Comparator<Whisper> order;
        switch (query.getOrDefault("sort", "-createdAt")) {
            case "-likes":
                order = Comparator.comparingInt(whisper -> whisper.likedBy.size());
                break;
            case "-replies":
                order = Comparator.comparingInt(whisper -> whisper.replies);
                break;
            default:
                order = Comparator.comparingLong(whisper -> whisper.createdAt);
        }
        List<Whisper> found = whispers.stream()
                .filter(whisper -> replyTo == null ? whisper.replyTo == null : replyTo.equals(whisper.replyTo))
                .filter(whisper -> text == null || (whisper.text != null
                        && whisper.text.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))))
                .sorted(order.thenComparingLong(whisper -> whisper.createdAt).reversed())
                .collect(Collectors.toList());
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        List<Map<String, Object>> shown = page(found, query).stream()
                .map(whisper -> toJson(whisper, user)).collect(Collectors.toList());
        return sendJson(shown).addHeader("Content-Range",
                "items " + offset + "-" + (offset + shown.size()) + "/" + found.size());
    }

    private void addMessage(User sender, JsonObject body) {
        Message message = new Message();
        message.senderId = sender.id;
        message.receiver = body.get("receiver").getAsString();
        message.text = body.get("text").getAsString();
        message.createdAt = System.currentTimeMillis();
        messages.add(message);
    }

    /**
     * The caller's conversations, the latest first: the other user's id and name and the time of
     * the last message.
     */
    private List<Map<String, Object>> chats(User user) {
        Map<String, Map<String, Object>> chats = new HashMap<>();
        for (Message message : messages) {
            String other = message.senderId.equals(user.id) ? message.receiver
                    : message.receiver.equals(user.id) ? message.senderId : null;
            if (other != null) {
                Map<String, Object> chat = new HashMap<>();
                chat.put("id", other);
                chat.put("userName", usersById.containsKey(other) ? usersById.get(other).name : other);
                chat.put("createdAt", message.createdAt);
                chats.remove(other);
                chats.put(other, chat);
            }
        }
        List<Map<String, Object>> latestFirst = new ArrayList<>(chats.values());
        latestFirst.sort(Comparator.comparingLong(chat -> -(Long) chat.get("createdAt")));
        return latestFirst;
    }

    /**
     * The messages between the two users, newest first: a page is turned to read oldest first.
     */
    private List<Message> conversation(User user, String other) {
        List<Message> between = messages.stream()
                .filter(message -> message.senderId.equals(user.id) && message.receiver.equals(other)
                        || message.senderId.equals(other) && message.receiver.equals(user.id))
                .collect(Collectors.toList());
        Collections.reverse(between);
        return between;
    }

    private <T> List<T> page(List<T> items, Map<String, String> query) {
        int offset = Math.min(items.size(), Integer.parseInt(query.getOrDefault("offset", "0")));
        return new ArrayList<>(items.subList(offset, Math.min(items.size(), offset + PAGE_SIZE)));
    }

    private static List<String> words(String text) {
        Set<String> words = new LinkedHashSet<>();
        Matcher matcher = WORD.matcher(text.toLowerCase(Locale.ROOT));
        while (matcher.find()) {
            words.add(matcher.group());
        }
        return new ArrayList<>(words);
    }

    private List<Map<String, String>> findImages(RecordedRequest request, String query) {
        String base = "http://" + request.getHeader("Host") + "/images/";
        return words(query).stream()
                .map(word -> Map.of("url", base + word + ".png"))
                .collect(Collectors.toList());
    }

    private MockResponse sendImage(String word) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((word.hashCode() & 0xffff) / (float) 0xffff, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new MockResponse().addHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(png.toByteArray()));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private <T> T readJson(RecordedRequest request, Type type) {
        return gson.fromJson(request.getBody().readUtf8(), type);
    }

    private MockResponse sendJson(Object body) {
        return new MockResponse().addHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    private static MockResponse send(int status, String body) {
        MockResponse response = new MockResponse().setResponseCode(status);
        return body == null ? response : response.setBody(body);
    }
}
