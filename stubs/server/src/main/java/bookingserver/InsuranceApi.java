// Part of the booking server stand-in (see BookingServer): travel insurance search and booking, on
// data/insurance.json (destination zones, age bands and plans with prices by trip length).
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;

class InsuranceApi {

    static void register(BookingServer server) {
        Store store = server.store();

        // The plans for a destination, the traveller's birth date (seconds), the trip's length in
        // days and the visa type; priced by age band and length, less the plan's discount.
        server.route("POST", "/api/insurance/search", request -> {
            JsonObject body = request.json();
            JsonObject data = store.data("insurance.json").getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement plan : data.getAsJsonArray("plans")) {
                JsonObject item = quote(data, plan.getAsJsonObject(), body);
                if (item != null) items.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("has_success", true);
            answer.addProperty("has_warning", false);
            answer.add("items", items);
            return answer;
        });

        // Books one plan for the logged-in user: the plan is priced again from the search fields,
        // and the order stays unpaid until the billing service (a test) marks it paid.
        server.route("POST", "/api/insurance/book", request -> {
            Store.User user = request.user();
            JsonObject body = request.json();
            JsonObject data = store.data("insurance.json").getAsJsonObject();
            JsonObject item = null;
            for (JsonElement plan : data.getAsJsonArray("plans"))
                if (plan.getAsJsonObject().get("code").getAsString().equals(string(body, "code")))
                    item = quote(data, plan.getAsJsonObject(), body);
            if (item == null) throw new BookingServer.HttpError(400, BookingServer.error("plan not offered for this trip"));
            JsonObject order = new JsonObject();
            for (String key : new String[]{"code", "title", "cover_limit", "price"})
                order.add(key, item.get(key));
            order.addProperty("insurer", item.get("extras").getAsString());
            for (String key : new String[]{"destination", "birth_date", "duration", "visa_type"})
                order.add(key, body.get(key));
            for (String key : new String[]{"first_name", "last_name", "passport_number", "mobile"}) {
                if (string(body, key).trim().isEmpty())
                    throw new BookingServer.HttpError(400, BookingServer.error("missing " + key));
                order.addProperty(key, string(body, key).trim());
            }
            store.addOrder("insurance", user, order);
            JsonObject answer = new JsonObject();
            answer.addProperty("order_id", order.get("id").getAsString());
            return answer;
        });
    }

    /** The plan as a search item for the request's trip, or null when the plan does not offer it. */
    static JsonObject quote(JsonObject data, JsonObject plan, JsonObject body) {
        JsonObject zones = data.getAsJsonObject("zones");
        String destination = string(body, "destination");
        if (!zones.has(destination)) throw new BookingServer.HttpError(400, BookingServer.error("unknown destination " + destination));
        LocalDate birth = Instant.ofEpochSecond(body.get("birth_date").getAsLong()).atZone(ZoneOffset.UTC).toLocalDate();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (birth.isAfter(today)) throw new BookingServer.HttpError(400, BookingServer.error("birth date in the future"));
        int age = Period.between(birth, today).getYears();
        String days = String.valueOf(body.get("duration").getAsInt());

        if (!contains(plan.getAsJsonArray("zones"), zones.get(destination).getAsString())) return null;
        if (!contains(plan.getAsJsonArray("visa"), string(body, "visa_type"))) return null;
        JsonObject prices = plan.getAsJsonObject("prices");
        if (!prices.has(days)) return null;
        double factor = 0;
        for (JsonElement band : data.getAsJsonArray("age_bands"))
            if (factor == 0 && age <= band.getAsJsonObject().get("max_age").getAsInt())
                factor = band.getAsJsonObject().get("factor").getAsDouble();
        if (factor == 0) return null;

        long full = Math.round(prices.get(days).getAsLong() * factor);
        int percentage = plan.get("discount_percentage").getAsInt();
        long discount = full * percentage / 100;
        JsonObject item = new JsonObject();
        for (String key : new String[]{"code", "title", "title_english", "cover_limit", "covers"})
            item.add(key, plan.get(key));
        item.addProperty("extras", plan.get("insurer").getAsString());
        item.addProperty("price", String.valueOf(full - discount));
        item.addProperty("discount", String.valueOf(discount));
        item.addProperty("discount_percentage", String.valueOf(percentage));
        return item;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array)
            if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }
}
