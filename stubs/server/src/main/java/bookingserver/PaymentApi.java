// Part of the booking server stand-in (see BookingServer): the payment state of an order, as the
// app's payment dialog asks it. Payment is a billing service: an order stays unpaid here until a
// test marks it paid (Store.markPaid); the bank page only reports the state.
package bookingserver;

import com.google.gson.JsonObject;

class PaymentApi {

    static final String PAYMENTS = "/tour/Payments/";

    static void register(BookingServer server) {
        Store store = server.store();

        // The logged-in user's order by id: {"orderId", "amount" (its price), "currency",
        // "paid", "paymentUrl"} and, once paid, "ticketUrl".
        server.route("GET", PAYMENTS + "OrderPayment/", request -> {
            Store.User user = request.user();
            String id = request.tail(PAYMENTS + "OrderPayment/");
            JsonObject order = store.order(id);
            if (order == null || order.get("user_id").getAsInt() != user.id)
                throw new BookingServer.HttpError(404, BookingServer.error("No such order."));
            boolean paid = store.isPaid(id);
            JsonObject answer = new JsonObject();
            answer.addProperty("orderId", id);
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

        // The bank page the app sends the user to: it reports the order's state and takes no
        // payment.
        server.route("GET", PAYMENTS + "Pay/", request -> {
            String id = request.tail(PAYMENTS + "Pay/");
            if (store.order(id) == null) throw new BookingServer.HttpError(404, BookingServer.error("No such order."));
            JsonObject answer = new JsonObject();
            answer.addProperty("orderId", id);
            answer.addProperty("paid", store.isPaid(id));
            answer.addProperty("message", "The bank gateway is a billing service and is not part of this stand-in.");
            return answer;
        });

        // The ticket of a paid order: the order as booked.
        server.route("GET", PAYMENTS + "Ticket/", request -> {
            String id = request.tail(PAYMENTS + "Ticket/");
            if (store.order(id) == null) throw new BookingServer.HttpError(404, BookingServer.error("No such order."));
            if (!store.isPaid(id)) throw new BookingServer.HttpError(402, BookingServer.error("The order is not paid."));
            return store.order(id);
        });
    }

    static String link(String page, String id) {
        return "http://127.0.0.1:" + BookingServer.PORT + PAYMENTS + page + id;
    }
}
