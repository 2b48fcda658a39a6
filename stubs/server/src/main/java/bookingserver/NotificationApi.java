// Part of the booking server stand-in (see BookingServer): the notifications inbox from
// data/notifications.json, one notification by id, and the topics each user follows. Which
// notifications a user has read and the topics live in memory while the server runs.
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class NotificationApi {

    /** The topic kinds the app's settings screen offers (TopicInfo.TopicType). */
    static final List<String> TOPIC_TYPES = Arrays.asList("FLIGHT_LOCAL", "FLIGHT_INT", "HOTEL_INT", "TRAIN_LOCAL", "BUS_LOCAL", "INSURANCE_INT", "TOUR");

    static void register(BookingServer server) {
        Store store = server.store();
        Map<Integer, Set<String>> read = new HashMap<>();
        Map<Integer, JsonArray> topics = new HashMap<>();

        // The inbox: every notification without its body, newest first, with the user's read flag.
        server.route("GET", "/api/notifications", request -> {
            Set<String> seen = read.getOrDefault(request.user().id, new HashSet<>());
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : store.data("notifications.json").getAsJsonArray()) {
                JsonObject n = e.getAsJsonObject();
                n.remove("html_body");
                n.addProperty("is_read", seen.contains(n.get("id").getAsString()));
                list.add(n);
            }
            list.sort(Comparator.comparingLong((JsonObject n) -> n.get("date").getAsLong()).reversed());
            return Store.array(list);
        });

        // One notification with its body; reading it marks it read for the user.
        server.route("GET", "/api/notification/", request -> {
            String id = request.tail("/api/notification/");
            for (JsonElement e : store.data("notifications.json").getAsJsonArray())
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    read.computeIfAbsent(request.user().id, k -> new HashSet<>()).add(id);
                    return e;
                }
            throw new BookingServer.HttpError(404, BookingServer.error("No such notification."));
        });

        // The topics the user follows: {"topics": [{"type", "source_id", "source_name",
        // "destination_id", "destination_name"}]}.
        server.route("GET", "/api/notifications/topics", request -> {
            JsonObject answer = new JsonObject();
            answer.add("topics", topics.getOrDefault(request.user().id, new JsonArray()));
            return answer;
        });

        // Replaces the user's topics; a topic of an unknown type or without a destination is refused.
        server.route("POST", "/api/notifications/topics", request -> {
            Store.User user = request.user();
            JsonArray list = request.json().getAsJsonArray("topics");
            for (JsonElement e : list) {
                JsonObject t = e.getAsJsonObject();
                if (!TOPIC_TYPES.contains(t.get("type").getAsString()) || t.get("destination_id").getAsString().isEmpty())
                    throw new BookingServer.HttpError(400, BookingServer.error("A topic needs a known type and a destination."));
            }
            topics.put(user.id, list);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            return answer;
        });
    }
}
