// Part of the booking server stand-in (see BookingServer): the train search, booking, ticket and
// ticket report on data/trains.json. Trains run on the week days their "days" name (1 = Monday),
// between the station codes of the app's train_stations.json asset; the seats booked per train and
// day live in memory while the server runs.
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

class TrainApi {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    static void register(BookingServer server) {
        Store store = server.store();
        Map<String, Integer> booked = new HashMap<>();

        // {"source","destination","depart_date","return_date" (0 one way),"adults","children",
        // "infants","exclusive",...}: the trains of the route on the depart day ("departs") and, for
        // a round trip, the trains back on the return day ("returns"), each with enough free seats
        // for the passengers; an exclusive compartment needs a compartment wagon.
        server.route("POST", "/tour/Train/Search", request -> {
            JsonObject body = request.json();
            String source = body.get("source").getAsString(), destination = body.get("destination").getAsString();
            int passengers = body.get("adults").getAsInt() + body.get("children").getAsInt() + body.get("infants").getAsInt();
            boolean exclusive = body.has("exclusive") && body.get("exclusive").getAsBoolean();
            JsonObject answer = new JsonObject();
            answer.add("departs", legs(store, booked, source, destination, day(body.get("depart_date").getAsLong()), passengers, exclusive));
            long returnDate = body.has("return_date") ? body.get("return_date").getAsLong() : 0;
            if (returnDate > 0)
                answer.add("returns", legs(store, booked, destination, source, day(returnDate), passengers, exclusive));
            return answer;
        });

        // {"depart_id","return_id" (round trip),"passengers":[{"name","family","national_code"}],
        // "phone",...}: books the seats and makes an unpaid train order of the user, whose legs carry
        // the company's reservation numbers.
        server.route("POST", "/tour/Train/Reserve", request -> {
            Store.User user = request.user();
            JsonObject body = request.json();
            JsonArray passengers = body.getAsJsonArray("passengers");
            if (passengers == null || passengers.size() == 0)
                throw new BookingServer.HttpError(400, BookingServer.error("No passengers."));
            JsonObject depart = leg(store, booked, body.get("depart_id").getAsString());
            JsonObject back = body.has("return_id") ? leg(store, booked, body.get("return_id").getAsString()) : null;
            for (JsonObject l : back == null ? new JsonObject[]{depart} : new JsonObject[]{depart, back})
                if (l.get("remain").getAsInt() < passengers.size())
                    throw new BookingServer.HttpError(400, BookingServer.error("Not enough free seats on train " + l.get("train_number").getAsString() + "."));
            JsonObject order = new JsonObject();
            order.add("depart", depart);
            if (back != null) order.add("return", back);
            order.add("passengers", passengers);
            order.addProperty("passengers_count", passengers.size());
            order.addProperty("phone", body.has("phone") ? body.get("phone").getAsString() : "");
            order.addProperty("price", (depart.get("price").getAsLong() + (back == null ? 0 : back.get("price").getAsLong())) * passengers.size());
            order.addProperty("trip_date", depart.get("move_date").getAsLong());
            store.addOrder("train", user, order);
            String id = order.get("id").getAsString();
            int n = 1;
            for (JsonObject l : back == null ? new JsonObject[]{depart} : new JsonObject[]{depart, back}) {
                booked.merge(l.get("id").getAsString(), passengers.size(), Integer::sum);
                l.addProperty("remain", l.get("remain").getAsInt() - passengers.size());
                l.addProperty("company_number", l.get("company").getAsString().toUpperCase() + "-" + id + "-" + n++);
            }
            JsonObject answer = order.deepCopy();
            answer.addProperty("creation_time", order.get("creation_time").getAsLong() / 1000);
            return answer;
        });

        // {"officialFactorId"}: the ticket report of a paid train order of the user.
        server.route("POST", "/reports/TrainReport/Ticket", request -> {
            Store.User user = request.user();
            JsonObject order = trainOrder(store, user, request.json().get("officialFactorId").getAsString());
            if (!store.isPaid(order.get("id").getAsString()))
                throw new BookingServer.HttpError(402, BookingServer.error("The order is not paid; its ticket is not issued."));
            JsonObject ticket = new JsonObject();
            ticket.addProperty("order_id", order.get("id").getAsString());
            ticket.add("passengers", order.get("passengers"));
            ticket.addProperty("passengers_count", order.get("passengers_count").getAsInt());
            ticket.add("depart", order.get("depart"));
            if (order.has("return")) ticket.add("return", order.get("return"));
            return ticket;
        });
    }

    static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The trains from source to destination on a day with seats for the passengers, as legs. */
    static JsonArray legs(Store store, Map<String, Integer> booked, String source, String destination, LocalDate date,
                          int passengers, boolean exclusive) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.data("trains.json").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("source").getAsString().equals(source) || !t.get("destination").getAsString().equals(destination))
                continue;
            if (exclusive && !t.get("wagon_type").getAsString().equals("WAGON"))
                continue;
            JsonObject l = legOn(t, date, booked);
            if (l != null && l.get("remain").getAsInt() >= passengers)
                list.add(l);
        }
        return list;
    }

    /** The train on that day as a leg, or null when it does not run then. */
    static JsonObject legOn(JsonObject train, LocalDate date, Map<String, Integer> booked) {
        boolean runs = false;
        for (JsonElement d : train.getAsJsonArray("days"))
            runs |= d.getAsInt() == date.getDayOfWeek().getValue();
        if (!runs) return null;
        JsonObject l = new JsonObject();
        String id = train.get("id").getAsString() + "-" + date.format(DAY);
        l.addProperty("id", id);
        for (String key : new String[]{"train_number", "company", "source", "destination", "depart", "arrive", "wagon_type", "wagon_name", "price"})
            l.add(key, train.get(key));
        l.addProperty("move_date", date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        l.addProperty("remain", train.get("capacity").getAsInt() - booked.getOrDefault(id, 0));
        return l;
    }

    /** The leg of a search result id ("<train id>-<yyyyMMdd>"), or a refusal. */
    static JsonObject leg(Store store, Map<String, Integer> booked, String legId) throws Exception {
        int dash = legId.lastIndexOf('-');
        if (dash > 0) {
            LocalDate date = LocalDate.parse(legId.substring(dash + 1), DAY);
            for (JsonElement e : store.data("trains.json").getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("id").getAsString().equals(legId.substring(0, dash)) && !date.isBefore(LocalDate.now())) {
                    JsonObject l = legOn(t, date, booked);
                    if (l != null) return l;
                }
            }
        }
        throw new BookingServer.HttpError(404, BookingServer.error("No such train."));
    }

    /** The user's train order of that id, or a refusal. */
    static JsonObject trainOrder(Store store, Store.User user, String id) {
        JsonObject order = store.order(id);
        if (order == null || order.get("user_id").getAsInt() != user.id || !order.get("kind").getAsString().equals("train"))
            throw new BookingServer.HttpError(404, BookingServer.error("No such train order."));
        return order;
    }
}
