// Part of the booking server stand-in (see BookingServer): the payment state of an order, as the
// app's payment dialog asks it. Payment is a billing service: an order stays unpaid here until a
// test marks it paid (Store.markPaid).
package bookingserver;

import com.google.gson.JsonObject;

class PaymentApi {

    static final String PAYMENTS = "/tour/Payments/";

    static void register(BookingServer server) {
        Store store = server.store();

        // The logged-in user's order by id: {"amount" (its price), "currency", "paid",
        // "paymentUrl"} and, once paid, "ticketUrl".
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
            if (paid) answer.addProperty("ticketUrl", link("Ticket/", id));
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
    }

    static String link(String page, String id) {
        return "http://127.0.0.1:" + BookingServer.PORT + PAYMENTS + page + id;
    }
}
