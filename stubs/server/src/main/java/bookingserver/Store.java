// Part of the booking server stand-in (see BookingServer): its users, tokens, orders and payments.
// Users come from data/users.json; everything the app creates lives in memory while the server runs.
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    public static class User {
        public int id;
        public String username, password, name, family, email, role;
    }

    final Path dataDir;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private int nextUserId = 1, nextOrderId = 1000;

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        for (JsonElement e : data("users.json").getAsJsonArray()) {
            User u = BookingServer.GSON.fromJson(e, User.class);
            users.put(u.username, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
    }

    /** A data file of this server, parsed. */
    public JsonElement data(String name) throws IOException {
        return new JsonParser().parse(BookingServer.readData(dataDir, name));
    }

    public User user(String username) {
        return users.get(username);
    }

    public User addUser(String username, String password, String name, String family) {
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.password = password;
        u.name = name;
        u.family = family;
        u.email = "";
        u.role = "USER";
        users.put(username, u);
        return u;
    }

    /** Checks the password and hands out a new token, or returns null. */
    public String login(String username, String password) {
        User u = users.get(username);
        if (u == null || !u.password.equals(password)) return null;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    User userForToken(String authorization) {
        if (authorization == null || !authorization.startsWith("JWT ")) return null;
        return tokens.get(authorization.substring(4));
    }

    /** SMS is a device service: the code the server "sent" is kept here, where a test can read it. */
    public String sendCode(String mobile) {
        String code = String.valueOf(10000 + (int) (Math.random() * 90000));
        sentCodes.put(mobile, code);
        return code;
    }

    public String sentCode(String mobile) {
        return sentCodes.get(mobile);
    }

    /** Stores a new order of a kind (flight, hotel, train, bus, insurance) for a user, unpaid. */
    public JsonObject addOrder(String kind, User user, JsonObject order) {
        int id = nextOrderId++;
        order.addProperty("id", String.valueOf(id));
        order.addProperty("kind", kind);
        order.addProperty("user_id", user.id);
        order.addProperty("creation_time", System.currentTimeMillis());
        order.addProperty("paid", false);
        orders.put(id, order);
        return order;
    }

    public JsonObject order(String id) {
        try {
            return orders.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The user's orders of one kind created between two epoch-millisecond times. */
    public List<JsonObject> orders(String kind, User user, long fromMillis, long toMillis) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            long t = o.get("creation_time").getAsLong();
            if (o.get("kind").getAsString().equals(kind) && o.get("user_id").getAsInt() == user.id && t >= fromMillis && t <= toMillis)
                list.add(o);
        }
        return list;
    }

    /** Payment is a billing service: only a test's own call marks an order paid. */
    public void markPaid(String orderId) {
        order(orderId).addProperty("paid", true);
    }

    public boolean isPaid(String orderId) {
        JsonObject o = order(orderId);
        return o != null && o.get("paid").getAsBoolean();
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }
}
