// Part of the booking server stand-in (see BookingServer): the bus search, provision (seat map),
// booking, cancellation penalty and refund on data/buses.json. A bus runs on the week days its
// "days" name (1 = Monday) between the city ids of data/cities.json; a "2+1" bus has three seats a
// row and a "2+2" one four. The seats of a bus on a day are taken by the unrefunded bus orders
// booked here while the server runs.
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class BusRoutesApi {

    /** Provision refusals, which the app shows through its error_<code> strings. */
    static final int NOT_ENOUGH_SEATS = 4101, NO_SUCH_BUS = 4102;

    static void register(BookingServer server) {
        Store store = server.store();
        List<JsonObject> booked = new ArrayList<>();

        // {"source","destination","date":"yyyy-MM-dd","passengers"}: the buses of the route that run
        // that day, each with its free seats and "extras":{"bus_id"} for the later calls.
        server.route("POST", "/api/v3/bus/search", request -> {
            request.user();
            JsonObject body = request.json();
            int source = body.get("source").getAsInt(), destination = body.get("destination").getAsInt();
            LocalDate day = LocalDate.parse(body.get("date").getAsString());
            JsonArray answer = new JsonArray();
            for (JsonElement e : store.data("buses.json").getAsJsonArray()) {
                JsonObject bus = e.getAsJsonObject();
                if (bus.get("source").getAsInt() == source && bus.get("destination").getAsInt() == destination && runsOn(bus, day))
                    answer.add(listed(store, booked, bus, day));
            }
            return answer;
        });

        // {"extras":{"bus_id"},"passengers_num"}: the seat map of that bus with the seats already
        // taken, when it has enough free seats; else {"code","message"}.
        server.route("POST", "/api/bus/provision", request -> {
            request.user();
            JsonObject body = request.json();
            String busId = body.getAsJsonObject("extras").get("bus_id").getAsString();
            JsonObject bus = bus(store, busId);
            if (bus == null) throw refusal(NO_SUCH_BUS, "This bus is not offered.");
            Set<Integer> taken = taken(booked, busId);
            if (capacity(bus) - taken.size() < body.get("passengers_num").getAsInt())
                throw refusal(NOT_ENOUGH_SEATS, "Not enough free seats on this bus.");
            JsonObject answer = new JsonObject();
            JsonObject extras = new JsonObject();
            extras.addProperty("bus_id", busId);
            answer.add("extras", extras);
            answer.add("seats", seatMap(bus));
            JsonArray reserved = new JsonArray();
            for (int seat : taken) reserved.add(seat);
            answer.add("reserved", reserved);
            return answer;
        });

        // {"bus_id","seats":[n,...],"passenger":{...}}: books free seats of that bus into an unpaid
        // bus order of the user, priced per seat; {"order_id","price"}.
        server.route("POST", "/api/bus/book", request -> {
            Store.User user = request.user();
            JsonObject body = request.json();
            String busId = body.get("bus_id").getAsString();
            JsonObject bus = bus(store, busId);
            if (bus == null) throw new BookingServer.HttpError(404, BookingServer.error("This bus is not offered."));
            JsonArray seats = body.getAsJsonArray("seats");
            if (seats == null || seats.size() == 0) throw new BookingServer.HttpError(400, BookingServer.error("No seat chosen."));
            Set<Integer> taken = taken(booked, busId);
            Set<Integer> all = new HashSet<>();
            for (JsonElement row : seatMap(bus)) for (JsonElement n : row.getAsJsonArray()) all.add(n.getAsInt());
            for (JsonElement s : seats)
                if (s.getAsInt() == 0 || !all.contains(s.getAsInt()) || taken.contains(s.getAsInt()))
                    throw new BookingServer.HttpError(409, BookingServer.error("Seat " + s.getAsInt() + " is not free."));
            JsonObject order = listed(store, booked, bus, day(busId));
            order.remove("remain");
            order.remove("extras");
            order.addProperty("bus_id", busId);
            order.add("seats", seats);
            order.add("passenger", body.get("passenger"));
            order.addProperty("price", (bus.get("price").getAsLong() - bus.get("discounts").getAsLong()) * seats.size());
            order.addProperty("currency", "IRR");
            store.addOrder("bus", user, order);
            booked.add(order);
            JsonObject answer = new JsonObject();
            answer.addProperty("order_id", order.get("id").getAsString());
            answer.addProperty("price", order.get("price").getAsLong());
            return answer;
        });

        // {"order_id"}: the price, the refund and whether the ticket can be refunded now: a paid,
        // unrefunded order before departure; 10% is kept until a day before it, 30% later.
        server.route("POST", "/api/bus/calculate_crc", request -> {
            JsonObject order = order(store, request);
            long price = order.get("price").getAsLong();
            JsonObject answer = new JsonObject();
            answer.addProperty("ticket_price", price);
            answer.addProperty("refund_amount", price - price * penaltyPercent(order) / 100);
            answer.addProperty("status", refundable(store, order) ? "refundable" : "not_refundable");
            return answer;
        });

        // {"order_id","refund_type","user_description"}: refunds a refundable order, which frees its
        // seats; {"status":"refunded","refund_amount"} or {"status":"not_refundable"}.
        server.route("POST", "/api/bus/refund", request -> {
            JsonObject order = order(store, request);
            JsonObject answer = new JsonObject();
            if (!refundable(store, order)) {
                answer.addProperty("status", "not_refundable");
                return answer;
            }
            long price = order.get("price").getAsLong();
            long amount = price - price * penaltyPercent(order) / 100;
            order.addProperty("refunded", true);
            order.addProperty("refund_amount", amount);
            order.addProperty("refund_time", System.currentTimeMillis());
            answer.addProperty("status", "refunded");
            answer.addProperty("refund_amount", amount);
            return answer;
        });
    }

    static boolean runsOn(JsonObject bus, LocalDate day) {
        for (JsonElement d : bus.getAsJsonArray("days"))
            if (d.getAsInt() == day.getDayOfWeek().getValue()) return true;
        return false;
    }

    /** A bus of a day as the search lists it. */
    static JsonObject listed(Store store, List<JsonObject> booked, JsonObject bus, LocalDate day) throws Exception {
        String busId = bus.get("id").getAsString() + "-" + day;
        JsonObject o = new JsonObject();
        o.addProperty("id", bus.get("id").getAsInt());
        o.addProperty("source", bus.get("source").getAsInt());
        o.addProperty("destination", bus.get("destination").getAsInt());
        o.addProperty("source_name", cityName(store, bus.get("source").getAsInt()));
        o.addProperty("destination_name", cityName(store, bus.get("destination").getAsInt()));
        o.addProperty("source_terminal", bus.get("source_terminal").getAsString());
        o.addProperty("destination_terminal", bus.get("destination_terminal").getAsString());
        o.addProperty("company", bus.get("company").getAsString());
        o.addProperty("company_code", bus.get("company_code").getAsString());
        o.addProperty("date", day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        o.addProperty("depart_time", bus.get("depart").getAsString());
        o.addProperty("remain", capacity(bus) - taken(booked, busId).size());
        o.addProperty("type", bus.get("type").getAsString());
        o.addProperty("discounts", bus.get("discounts").getAsLong());
        o.addProperty("price", bus.get("price").getAsLong());
        JsonObject extras = new JsonObject();
        extras.addProperty("bus_id", busId);
        o.add("extras", extras);
        return o;
    }

    static String cityName(Store store, int id) throws Exception {
        for (JsonElement e : store.data("cities.json").getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsInt() == id)
                return e.getAsJsonObject().getAsJsonArray("en").get(0).getAsString();
        return String.valueOf(id);
    }

    static LocalDate day(String busId) {
        return LocalDate.parse(busId.substring(busId.indexOf('-') + 1));
    }

    /** The bus of a bus id ("<bus>-<yyyy-MM-dd>") if it runs that day, else null. */
    static JsonObject bus(Store store, String busId) throws Exception {
        int dash = busId.indexOf('-');
        if (dash < 0) return null;
        for (JsonElement e : store.data("buses.json").getAsJsonArray()) {
            JsonObject bus = e.getAsJsonObject();
            if (bus.get("id").getAsString().equals(busId.substring(0, dash)))
                return runsOn(bus, day(busId)) ? bus : null;
        }
        return null;
    }

    static int perRow(JsonObject bus) {
        return bus.get("type").getAsString().endsWith("2+2") ? 4 : 3;
    }

    static int capacity(JsonObject bus) {
        return bus.get("rows").getAsInt() * perRow(bus);
    }

    /** The rows of seat numbers, 0 for the aisle: [1,2,0,3] for 2+1, [1,2,0,3,4] for 2+2. */
    static JsonArray seatMap(JsonObject bus) {
        JsonArray rows = new JsonArray();
        int n = 1;
        for (int r = 0; r < bus.get("rows").getAsInt(); r++) {
            JsonArray row = new JsonArray();
            row.add(n++);
            row.add(n++);
            row.add(0);
            for (int k = 2; k < perRow(bus); k++) row.add(n++);
            rows.add(row);
        }
        return rows;
    }

    static Set<Integer> taken(List<JsonObject> booked, String busId) {
        Set<Integer> seats = new HashSet<>();
        for (JsonObject o : booked)
            if (o.get("bus_id").getAsString().equals(busId) && !(o.has("refunded") && o.get("refunded").getAsBoolean()))
                for (JsonElement s : o.getAsJsonArray("seats")) seats.add(s.getAsInt());
        return seats;
    }

    static JsonObject order(Store store, BookingServer.Request request) {
        Store.User user = request.user();
        JsonElement id = request.json().get("order_id");
        JsonObject order = id == null ? null : store.order(id.getAsString());
        if (order == null || order.get("user_id").getAsInt() != user.id || !order.get("kind").getAsString().equals("bus"))
            throw new BookingServer.HttpError(404, BookingServer.error("No such bus order."));
        return order;
    }

    /** Departure in epoch ms: the day plus the depart time ("830" is 08:30). */
    static long departure(JsonObject order) {
        return OrdersApi.departure(order.get("date").getAsLong(), order.get("depart_time").getAsString());
    }

    static boolean refundable(Store store, JsonObject order) {
        return store.isPaid(order.get("id").getAsString())
                && !(order.has("refunded") && order.get("refunded").getAsBoolean())
                && departure(order) > System.currentTimeMillis();
    }

    static int penaltyPercent(JsonObject order) {
        return departure(order) - System.currentTimeMillis() > 24 * 3600 * 1000L ? 10 : 30;
    }

    static BookingServer.HttpError refusal(int code, String message) {
        JsonObject body = BookingServer.error(message);
        body.addProperty("code", code);
        return new BookingServer.HttpError(400, body);
    }
}
