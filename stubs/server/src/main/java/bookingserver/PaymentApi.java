// Part of the booking server stand-in (see BookingServer): the payment state of an order, as the
// app's payment dialog asks it, its pay page and the ticket page of a paid order. Payment is a
// billing service: an order stays unpaid here until a test marks it paid (Store.markPaid).
package bookingserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class PaymentApi {

    static final String PAYMENTS = "/tour/Payments/";
    /** The order fields the ticket page leaves out: the store's own bookkeeping. */
    static final List<String> BOOKKEEPING = Arrays.asList("id", "kind", "user_id", "creation_time", "paid");

    static void register(BookingServer server) {
        Store store = server.store();

        // The logged-in user's order by id: {"amount" (its price), "currency", "paid",
        // "paymentUrl"} and, once paid, "ticketUrl", which carries the user's token for the browser.
        server.route("GET", PAYMENTS + "OrderPayment/", request -> {
            Store.User user = request.user();
            String id = request.tail(PAYMENTS + "OrderPayment/");
            JsonObject order = store.order(id);
            if (order == null || order.get("user_id").getAsInt() != user.id)
                throw new BookingServer.HttpError(404, BookingServer.error("No such order."));
            boolean paid = store.isPaid(id);
            JsonObject answer = new JsonObject();
            answer.addProperty("amount", order.has("price") ? order.get("price").getAsDouble() : 0);
            answer.addProperty("currency", order.has("currency") ? order.get("currency").getAsString() : "IRR");
            answer.addProperty("paid", paid);
            answer.addProperty("paymentUrl", link("Pay/", id));
            if (paid) answer.addProperty("ticketUrl", link("Ticket/", id + "/" + request.authorization.substring(4)));
            return answer;
        });

        // The user's order of any kind: which of its tickets are issued (all, once it is paid) and
        // the official factor id of its ticket, which is the order id.
        server.route("GET", PAYMENTS + "GetTicket/", request -> {
            Store.User user = request.user();
            String id = request.tail(PAYMENTS + "GetTicket/");
            JsonObject order = store.order(id);
            if (order == null || order.get("user_id").getAsInt() != user.id)
                throw new BookingServer.HttpError(404, BookingServer.error("No such order."));
            String kind = order.get("kind").getAsString();
            boolean paid = store.isPaid(id);
            JsonObject answer = new JsonObject();
            answer.addProperty("hasHotelVoucher", paid && kind.equals("hotel"));
            answer.addProperty("hasVehicleTicket", paid && !kind.equals("hotel"));
            answer.addProperty("hasTrainTicket", paid && kind.equals("train"));
            answer.addProperty("officialFactorId", Integer.parseInt(id));
            return answer;
        });

        // The bank gateway is a billing service and is not rebuilt: the pay page of an order only
        // says whether it is paid, and takes no payment.
        server.route("GET", PAYMENTS + "Pay/", request -> {
            String id = request.tail(PAYMENTS + "Pay/");
            if (store.order(id) == null)
                throw new BookingServer.HttpError(404, "No such order.");
            return "Order " + id + " is " + (store.isPaid(id) ? "paid" : "unpaid") + ".\nNo payment is taken here.\n";
        });

        // ".../Ticket/<id>/<token>": the ticket page of a paid order of the token's user, a line per
        // field of the order (route or hotel, dates, travellers or guests, price).
        server.route("GET", PAYMENTS + "Ticket/", request -> {
            String[] idAndToken = request.tail(PAYMENTS + "Ticket/").split("/");
            Store.User user = store.userForToken("JWT " + (idAndToken.length > 1 ? idAndToken[1] : ""));
            JsonObject order = store.order(idAndToken[0]);
            if (user == null || order == null || order.get("user_id").getAsInt() != user.id)
                throw new BookingServer.HttpError(404, "No such order.");
            if (!store.isPaid(idAndToken[0]))
                throw new BookingServer.HttpError(402, "Order " + idAndToken[0] + " is not paid; its ticket is not issued.");
            StringBuilder page = new StringBuilder("Ticket T" + idAndToken[0] + " of " + order.get("kind").getAsString()
                    + " order " + idAndToken[0] + "\n\n");
            for (Map.Entry<String, JsonElement> field : order.entrySet()) {
                JsonElement value = field.getValue();
                if (BOOKKEEPING.contains(field.getKey()))
                    continue;
                // Dates are kept as the day's start in seconds.
                boolean date = field.getKey().endsWith("_date") && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber();
                page.append(field.getKey()).append(": ").append(date ? TrainApi.day(value.getAsLong()).toString()
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString()).append('\n');
            }
            return page.toString();
        });
    }

    static String link(String page, String id) {
        return "http://127.0.0.1:" + BookingServer.PORT + PAYMENTS + page + id;
    }
}
