// Part of the booking server stand-in (see BookingServer): the user's orders of each kind by creation
// time, the refund policy and refund of an issued flight ticket, and the transactions that the
// payments and refunds of those orders make.
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class OrdersApi {

    static final String[] KINDS = {"flight", "hotel", "train", "bus", "insurance"};

    /** Order states as the app's order lists read them. */
    static final int PROVISIONED = 20, ISSUED = 50, REFUNDED = 100;

    static void register(BookingServer server) {
        Store store = server.store();

        // {"creation_time_start", "creation_time_end"} in epoch ms; an array of the user's
        // orders of one kind created in that range, in creation order, each with creation_time in
        // seconds.
        for (String kind : KINDS)
            server.route("POST", "/api/orders/" + kind + "_order", request -> {
                JsonObject body = request.json();
                JsonArray answer = new JsonArray();
                for (JsonObject o : store.orders(kind, request.user(),
                        body.get("creation_time_start").getAsLong(), body.get("creation_time_end").getAsLong()))
                    answer.add(listed(store, o));
                return answer;
            });

        // {"order_id"}; the penalty of refunding an issued flight ticket now, as a message.
        server.route("POST", "/api/orders/refund_policy", request -> {
            JsonObject order = refundable(store, request);
            long price = num(order, "price");
            int percent = penaltyPercent(order);
            JsonObject answer = new JsonObject();
            answer.addProperty("message", String.format("%d%% of the price (%,d IRR) is kept as the cancellation penalty; %,d IRR is refunded.",
                    percent, price * percent / 100, price - price * percent / 100));
            return answer;
        });

        // {"order_id"}; refunds an issued flight ticket, after which the order is refunded and
        // a refund transaction exists.
        server.route("POST", "/api/orders/refund", request -> {
            JsonObject order = refundable(store, request);
            long price = num(order, "price");
            long amount = price - price * penaltyPercent(order) / 100;
            order.addProperty("refunded", true);
            order.addProperty("refund_amount", amount);
            order.addProperty("refund_time", System.currentTimeMillis());
            JsonObject answer = new JsonObject();
            answer.addProperty("message", String.format("The ticket is refunded; %,d IRR returns to your account.", amount));
            return answer;
        });

        // {"from_date", "to_date"} in seconds; a transaction per paid order and per refund of
        // the user, made in that range, oldest first.
        server.route("POST", "/api/transactionv2/transaction_detail", request -> {
            JsonObject body = request.json();
            long from = body.get("from_date").getAsLong(), to = body.get("to_date").getAsLong();
            List<JsonObject> list = new ArrayList<>();
            for (String kind : KINDS)
                for (JsonObject o : store.orders(kind, request.user(), 0, Long.MAX_VALUE)) {
                    String id = o.get("id").getAsString();
                    if (store.isPaid(id))
                        add(list, "P" + id, "Payment of " + kind + " order " + id, -num(o, "price"),
                                num(o, "creation_time") / 1000, from, to);
                    if (o.has("refunded") && o.get("refunded").getAsBoolean())
                        add(list, "R" + id, "Refund of " + kind + " order " + id, num(o, "refund_amount"),
                                num(o, "refund_time") / 1000, from, to);
                }
            list.sort(Comparator.comparingLong(t -> t.get("creation_time").getAsLong()));
            return Store.array(list);
        });
    }

    /** The order as the list of its kind shows it: its own fields, its state and times in seconds. */
    static JsonObject listed(Store store, JsonObject o) {
        JsonObject out = o.deepCopy();
        String id = o.get("id").getAsString();
        int status = PROVISIONED;
        if (o.has("refunded") && o.get("refunded").getAsBoolean()) status = REFUNDED;
        else if (store.isPaid(id)) status = ISSUED;
        out.addProperty("status", status);
        out.addProperty("creation_time", o.get("creation_time").getAsLong() / 1000);
        out.addProperty("transaction_id", store.isPaid(id) ? "P" + id : "");
        return out;
    }

    /** The flight order of the request's order_id if the user may refund it now, else a refusal. */
    static JsonObject refundable(Store store, BookingServer.Request request) {
        Store.User user = request.user();
        JsonElement id = request.json().get("order_id");
        JsonObject order = id == null ? null : store.order(id.getAsString());
        if (order == null || order.get("user_id").getAsInt() != user.id || !order.get("kind").getAsString().equals("flight"))
            throw new BookingServer.HttpError(404, BookingServer.error("No such flight order."));
        if (order.has("refunded") && order.get("refunded").getAsBoolean())
            throw new BookingServer.HttpError(400, BookingServer.error("This ticket is already refunded."));
        if (!store.isPaid(order.get("id").getAsString()))
            throw new BookingServer.HttpError(400, BookingServer.error("Only an issued ticket can be refunded."));
        if (departure(num(order, "trip_date"), order.get("depart").getAsString()) < System.currentTimeMillis())
            throw new BookingServer.HttpError(400, BookingServer.error("The flight has left; the ticket can't be refunded."));
        return order;
    }

    /** 10% up to three days before the flight, 30% later. */
    static int penaltyPercent(JsonObject order) {
        return departure(num(order, "trip_date"), order.get("depart").getAsString()) - System.currentTimeMillis() > 3 * 24 * 3600 * 1000L ? 10 : 30;
    }

    /** The departure in milliseconds: a day (its start in seconds) at a time of day given as HHmm digits. */
    static long departure(long daySeconds, String hhmm) {
        int time = Integer.parseInt(hhmm);
        return (daySeconds + (time / 100) * 3600L + (time % 100) * 60L) * 1000;
    }

    static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    static void add(List<JsonObject> list, String id, String description, long amount, long time, long from, long to) {
        if (time < from || time > to) return;
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("status", 1);
        t.addProperty("description", description);
        t.addProperty("amount", amount);
        t.addProperty("creation_time", time);
        list.add(t);
    }
}
