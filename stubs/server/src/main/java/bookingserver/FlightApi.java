// Part of the booking server stand-in (see BookingServer): flight search, cheapest prices, baggage,
// fare and refund rules, seat provision, booking, order status and ticket code, on the flights of
// data/flights.json. A flight runs on the days (offsets from today) it lists; its seats left are
// its seats less those booked and held.
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class FlightApi {

    /** Seats held by a provision stay held this long (seconds). */
    static final int HOLD_SECONDS = 900;

    static void register(BookingServer server) {
        Store store = server.store();
        // Seats booked per flight id and class ("IR452_20240525_Y"), and the provisions not booked yet.
        Map<String, Integer> booked = new HashMap<>();
        Map<String, JsonObject> holds = new HashMap<>();
        int[] nextHold = {1};

        // {"source","destination","date","return_date" (0 one way),"adults","childs","infants","class","scope"}:
        // the flights of the route on that day in that class with seats for the adults and
        // children, each with its return flight on the return day for a round trip.
        server.route("POST", "/api/flights/search", request -> {
            JsonObject body = request.json();
            int seats = body.get("adults").getAsInt() + body.get("childs").getAsInt();
            if (body.get("infants").getAsInt() > body.get("adults").getAsInt())
                throw new BookingServer.HttpError(400, BookingServer.error("Every infant needs an adult."));
            String cls = body.get("class").getAsString();
            long returnDate = body.has("return_date") ? body.get("return_date").getAsLong() : 0;
            JsonArray answer = new JsonArray();
            for (JsonObject go : flights(store, body.get("source").getAsString(), body.get("destination").getAsString(), body.get("date").getAsLong()))
                if (returnDate == 0) {
                    JsonObject entry = entry(store, booked, holds, go, body.get("date").getAsLong(), cls, seats);
                    if (entry != null) answer.add(entry);
                } else {
                    for (JsonObject back : flights(store, body.get("destination").getAsString(), body.get("source").getAsString(), returnDate)) {
                        JsonObject entry = entry(store, booked, holds, go, body.get("date").getAsLong(), cls, seats);
                        JsonObject returnEntry = entry(store, booked, holds, back, returnDate, cls, seats);
                        if (entry == null || returnEntry == null) continue;
                        entry.add("return_flight", returnEntry);
                        answer.add(entry);
                    }
                }
            return answer;
        });

        // {"source","destination","date","class"}: the cheapest fare of the route per day, from
        // three days before to three days after the date (today at the earliest), for the days
        // it flies: [{"Date" (yyyy-MM-dd),"PDate" (Persian yyyy/MM/dd),"MinPrice"}].
        server.route("POST", "/api/v2/flights/search/cheap", request -> {
            JsonObject body = request.json();
            String cls = body.has("class") ? body.get("class").getAsString() : "Y";
            LocalDate day = toDay(body.get("date").getAsLong());
            JsonArray answer = new JsonArray();
            for (LocalDate d = day.minusDays(3); !d.isAfter(day.plusDays(3)); d = d.plusDays(1)) {
                if (d.isBefore(LocalDate.now())) continue;
                long ts = d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                long min = Long.MAX_VALUE;
                for (JsonObject f : flights(store, body.get("source").getAsString(), body.get("destination").getAsString(), ts))
                    for (JsonElement c : f.getAsJsonArray("classes"))
                        // A closed class (status C or X) is not sold, so its fare is not offered.
                        if (c.getAsJsonObject().get("class").getAsString().equals(cls)
                                && !c.getAsJsonObject().get("status").getAsString().matches(".*[CX].*"))
                            min = Math.min(min, c.getAsJsonObject().get("fee").getAsLong());
                if (min == Long.MAX_VALUE) continue;
                JsonObject o = new JsonObject();
                o.addProperty("Date", d.toString());
                int[] p = toPersian(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
                o.addProperty("PDate", String.format("%04d/%02d/%02d", p[0], p[1], p[2]));
                o.addProperty("MinPrice", String.valueOf(min));
                answer.add(o);
            }
            return answer;
        });

        // The search body: the baggage allowance of every flight (every leg) of the route that day.
        server.route("POST", "/api/flights/baggages", request -> {
            JsonObject body = request.json();
            JsonObject baggage = store.data("flights.json").getAsJsonObject().getAsJsonObject("baggage");
            JsonArray answer = new JsonArray();
            for (JsonObject f : flights(store, body.get("source").getAsString(), body.get("destination").getAsString(), body.get("date").getAsLong()))
                for (JsonObject leg : legs(f)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("flight_number", leg.get("number").getAsString());
                    o.addProperty("source", leg.get("source").getAsString());
                    o.addProperty("destination", leg.get("destination").getAsString());
                    String airline = leg.get("airline").getAsString();
                    o.addProperty("baggage", baggage.has(airline) ? baggage.get(airline).getAsString() : "");
                    answer.add(o);
                }
            return answer;
        });

        // The search body: the fare rules of each airline flying the route that day.
        server.route("POST", "/api/flights/rules", request -> {
            JsonObject body = request.json();
            JsonObject rules = store.data("flights.json").getAsJsonObject().getAsJsonObject("fare_rules");
            Set<String> airlines = new LinkedHashSet<>();
            for (JsonObject f : flights(store, body.get("source").getAsString(), body.get("destination").getAsString(), body.get("date").getAsLong()))
                airlines.add(f.get("airline").getAsString());
            JsonArray answer = new JsonArray();
            for (String airline : airlines) {
                if (!rules.has(airline)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("source", body.get("source").getAsString());
                o.addProperty("destination", body.get("destination").getAsString());
                o.addProperty("airline", airline);
                o.add("details", rules.get(airline));
                answer.add(o);
            }
            return answer;
        });

        // {"companyIata","classCodes":[class],...}: the refund penalty steps of the airline, one
        // rule per asked class; none for an airline without rules.
        server.route("POST", "/tour/CancellationRules/CancellationRulesFlight", request -> {
            JsonObject body = request.json();
            JsonObject data = store.data("flights.json").getAsJsonObject();
            String airline = body.get("companyIata").getAsString();
            JsonArray answer = new JsonArray();
            if (!data.getAsJsonObject("refund_rules").has(airline)) return answer;
            JsonObject rule = data.getAsJsonObject("refund_rules").getAsJsonObject(airline);
            for (JsonElement cls : body.getAsJsonArray("classCodes")) {
                JsonObject o = new JsonObject();
                o.addProperty("companyIata", airline);
                o.addProperty("companyName", data.getAsJsonObject("airlines").get(airline).getAsString());
                o.addProperty("classCode", cls.getAsString());
                o.addProperty("description", rule.get("description").getAsString());
                JsonArray details = new JsonArray();
                int id = 1;
                for (JsonElement e : rule.getAsJsonArray("steps")) {
                    JsonObject step = e.getAsJsonObject(), d = new JsonObject();
                    d.addProperty("cancellationRuleDetailId", id++);
                    d.addProperty("minuteTime", step.get("minutes").getAsInt());
                    d.addProperty("ruleTitle", step.get("title").getAsString());
                    d.addProperty("ruleValue", step.get("percent").getAsInt() + "%");
                    d.addProperty("value", step.get("percent").getAsInt());
                    details.add(d);
                }
                o.add("details", details);
                answer.add(o);
            }
            return answer;
        });

        // {"extras":{"flight_id"},"class","return_extras":{"flight_id"},"adults","childs","infants"}:
        // holds the seats of the flight (and the return flight) and answers the prices per
        // passenger type with the hold's id as extras.flight_id. No seats left: 409 with a code.
        server.route("POST", "/api/flights/provision", request -> {
            Store.User user = request.user();
            JsonObject body = request.json();
            String cls = body.get("class").getAsString();
            int adults = body.get("adults").getAsInt(), childs = body.get("childs").getAsInt(), infants = body.get("infants").getAsInt();
            JsonObject hold = new JsonObject();
            hold.addProperty("user_id", user.id);
            hold.addProperty("class", cls);
            hold.addProperty("adults", adults);
            hold.addProperty("childs", childs);
            hold.addProperty("infants", infants);
            hold.addProperty("expires", Instant.now().getEpochSecond() + HOLD_SECONDS);
            double adultPrice = 0, childPrice = 0, infantPrice = 0;
            JsonArray legs = new JsonArray();
            for (String key : new String[]{"extras", "return_extras"}) {
                if (!body.has(key)) continue;
                String flightId = body.getAsJsonObject(key).get("flight_id").getAsString();
                JsonObject f = flightById(store, flightId);
                JsonObject c = f == null ? null : classOf(f, cls);
                if (c == null || c.get("status").getAsString().matches(".*[CX].*"))
                    throw new BookingServer.HttpError(404, code(404101, "No such flight."));
                if (remain(booked, holds, c, flightId + "_" + cls) < adults + childs)
                    throw new BookingServer.HttpError(409, code(409101, "Not enough seats are left on this flight."));
                adultPrice += c.get("fee").getAsDouble();
                childPrice += c.get("child_fee").getAsDouble();
                infantPrice += c.get("infant_fee").getAsDouble();
                JsonObject leg = f.deepCopy();
                leg.addProperty("flight_id", flightId);
                leg.addProperty("flight_date", dayOf(flightId));
                legs.add(leg);
            }
            if (legs.size() == 0) throw new BookingServer.HttpError(404, code(404101, "No such flight."));
            hold.add("legs", legs);
            hold.addProperty("price", (long) (adultPrice * adults + childPrice * childs + infantPrice * infants));
            String holdId = "H" + nextHold[0]++;
            holds.put(holdId, hold);
            JsonObject answer = new JsonObject();
            answer.addProperty("adults_prices", adultPrice);
            answer.addProperty("childs_prices", childPrice);
            answer.addProperty("infant_prices", infantPrice);
            answer.addProperty("expiration", HOLD_SECONDS);
            answer.addProperty("captcha", "");
            answer.addProperty("currency", "IRR");
            answer.addProperty("order_id", "");
            JsonObject extras = new JsonObject();
            extras.addProperty("flight_id", holdId);
            answer.add("extras", extras);
            answer.addProperty("code", 0);
            answer.addProperty("use_shared_provider", false);
            return answer;
        });

        // {"flight_id" (the hold),"mobile","email","passengers":[{"type","first_name","last_name",...}]}:
        // books the held seats for those passengers as a new unpaid flight order: {"order_id"}.
        server.route("POST", "/api/flights/book", request -> {
            Store.User user = request.user();
            JsonObject body = request.json();
            String holdId = body.get("flight_id").getAsString();
            JsonObject hold = holds.get(holdId);
            if (hold == null || hold.get("user_id").getAsInt() != user.id || hold.get("expires").getAsLong() < Instant.now().getEpochSecond())
                throw new BookingServer.HttpError(404, code(404102, "The held seats have expired; please search again."));
            JsonArray passengers = body.getAsJsonArray("passengers");
            int count = hold.get("adults").getAsInt() + hold.get("childs").getAsInt() + hold.get("infants").getAsInt();
            if (passengers == null || passengers.size() != count)
                throw new BookingServer.HttpError(400, code(400101, "The passengers do not match the held seats."));
            for (JsonElement p : passengers)
                if (p.getAsJsonObject().get("first_name").getAsString().isEmpty() || p.getAsJsonObject().get("last_name").getAsString().isEmpty())
                    throw new BookingServer.HttpError(400, code(400102, "Every passenger needs a name."));
            holds.remove(holdId);
            String cls = hold.get("class").getAsString();
            for (JsonElement leg : hold.getAsJsonArray("legs"))
                booked.merge(leg.getAsJsonObject().get("flight_id").getAsString() + "_" + cls, hold.get("adults").getAsInt() + hold.get("childs").getAsInt(), Integer::sum);
            JsonObject go = hold.getAsJsonArray("legs").get(0).getAsJsonObject();
            JsonObject order = new JsonObject();
            order.addProperty("source", go.get("source").getAsString());
            order.addProperty("destination", go.get("destination").getAsString());
            order.addProperty("status", OrdersApi.PROVISIONED);
            order.addProperty("vehicle_code", go.get("number").getAsString());
            order.addProperty("company_code", go.get("airline").getAsString());
            order.addProperty("scope", isLocal(store, go) ? "local" : "international");
            order.addProperty("trip_date", go.get("flight_date").getAsLong());
            LocalDate day = toDay(go.get("flight_date").getAsLong());
            int[] p = toPersian(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
            order.addProperty("ptrip_date", String.format("%04d/%02d/%02d", p[0], p[1], p[2]));
            order.addProperty("depart", go.get("departs").getAsString());
            order.addProperty("ticket", "");
            order.addProperty("flight_type", go.has("provider_type") ? go.get("provider_type").getAsString() : "system");
            order.addProperty("class", cls);
            order.addProperty("price", hold.get("price").getAsLong());
            order.addProperty("currency", "IRR");
            order.addProperty("mobile", body.has("mobile") ? body.get("mobile").getAsString() : "");
            order.add("passengers", passengers);
            order.add("legs", hold.getAsJsonArray("legs"));
            store.addOrder("flight", user, order);
            JsonObject answer = new JsonObject();
            answer.addProperty("order_id", order.get("id").getAsString());
            return answer;
        });

        // The user's order by id: paid ("paymented") and issued ("isExecuted"); both follow the
        // payment, which only a test marks.
        server.route("GET", "/tour/Payments/CheckOrder/", request -> {
            Store.User user = request.user();
            String id = request.tail("/tour/Payments/CheckOrder/");
            JsonObject order = store.order(id);
            if (order == null || order.get("user_id").getAsInt() != user.id)
                throw new BookingServer.HttpError(404, BookingServer.error("No such order."));
            JsonObject answer = new JsonObject();
            answer.addProperty("paymented", store.isPaid(id));
            answer.addProperty("isExecuted", store.isPaid(id));
            return answer;
        });

        // {"factor_id","_type","print_fee"}: the ticket code of the user's paid order; an unpaid
        // order has no ticket yet.
        server.route("POST", "/api/tickets/get_code", request -> {
            Store.User user = request.user();
            String id = request.json().get("factor_id").getAsString();
            JsonObject order = store.order(id);
            if (order == null || order.get("user_id").getAsInt() != user.id)
                throw new BookingServer.HttpError(404, BookingServer.error("No such order."));
            if (!store.isPaid(id))
                throw new BookingServer.HttpError(402, BookingServer.error("The order is not paid; its ticket is not issued."));
            JsonObject answer = new JsonObject();
            answer.addProperty("ticket_code", "T" + id);
            return answer;
        });
    }

    static JsonObject code(int code, String message) {
        JsonObject o = BookingServer.error(message);
        o.addProperty("code", code);
        return o;
    }

    static LocalDate toDay(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The flights of a route that run on the day of the timestamp, with that day as "flight_date". */
    static Iterable<JsonObject> flights(Store store, String source, String destination, long date) throws Exception {
        LocalDate day = toDay(date);
        long offset = ChronoUnit.DAYS.between(LocalDate.now(), day);
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : store.data("flights.json").getAsJsonObject().getAsJsonArray("flights")) {
            JsonObject f = e.getAsJsonObject();
            if (!f.get("source").getAsString().equals(source) || !f.get("destination").getAsString().equals(destination)) continue;
            boolean runs = false;
            for (JsonElement d : f.getAsJsonArray("days")) runs |= d.getAsLong() == offset;
            if (!runs) continue;
            f.addProperty("flight_date", day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
            list.add(f);
        }
        return list;
    }

    /** The flight of an id "NUMBER_yyyyMMdd", with its day as "flight_date", if it runs that day. */
    static JsonObject flightById(Store store, String flightId) throws Exception {
        String[] parts = flightId.split("_");
        if (parts.length != 2) return null;
        for (JsonElement e : store.data("flights.json").getAsJsonObject().getAsJsonArray("flights")) {
            JsonObject f = e.getAsJsonObject();
            if (!f.get("number").getAsString().equals(parts[0])) continue;
            for (JsonObject g : flights(store, f.get("source").getAsString(), f.get("destination").getAsString(), dayOf(flightId)))
                if (g.get("number").getAsString().equals(parts[0])) return g;
        }
        return null;
    }

    static long dayOf(String flightId) {
        return LocalDate.parse(flightId.split("_")[1], java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static JsonObject classOf(JsonObject flight, String cls) {
        for (JsonElement c : flight.getAsJsonArray("classes"))
            if (c.getAsJsonObject().get("class").getAsString().equals(cls)) return c.getAsJsonObject();
        return null;
    }

    static int remain(Map<String, Integer> booked, Map<String, JsonObject> holds, JsonObject cls, String key) {
        int taken = booked.getOrDefault(key, 0);
        long now = Instant.now().getEpochSecond();
        for (JsonObject hold : holds.values()) {
            if (hold.get("expires").getAsLong() < now) continue;
            for (JsonElement leg : hold.getAsJsonArray("legs"))
                if ((leg.getAsJsonObject().get("flight_id").getAsString() + "_" + hold.get("class").getAsString()).equals(key))
                    taken += hold.get("adults").getAsInt() + hold.get("childs").getAsInt();
        }
        return cls.get("seats").getAsInt() - taken;
    }

    /** A search answer entry in the asked class, or null when it has no seats for the passengers. */
    static JsonObject entry(Store store, Map<String, Integer> booked, Map<String, JsonObject> holds, JsonObject f, long date, String cls, int seats) {
        JsonObject c = classOf(f, cls);
        if (c == null) return null;
        String flightId = f.get("number").getAsString() + "_" + toDay(date).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        int remain = remain(booked, holds, c, flightId + "_" + cls);
        if (remain < seats) return null;
        long day = f.get("flight_date").getAsLong();
        JsonObject o = new JsonObject();
        for (String k : new String[]{"source", "destination", "departs", "arrives", "airline", "provider_type"})
            o.add(k, f.get(k));
        o.addProperty("flight_num", f.get("number").getAsString());
        o.addProperty("flight_date", day);
        o.addProperty("agency_code", f.has("agency_code") ? f.get("agency_code").getAsString() : "");
        o.addProperty("is_own", f.has("is_own") ? f.get("is_own").getAsInt() : 0);
        o.addProperty("has_connection", f.has("legs"));
        JsonArray connections = new JsonArray();
        for (JsonObject leg : legs(f)) {
            JsonObject l = new JsonObject();
            for (String k : new String[]{"source", "destination", "departs", "arrives", "airline"})
                l.add(k, leg.get(k));
            l.addProperty("flight_num", leg.get("number").getAsString());
            l.addProperty("flight_date", day + 86400L * (leg.has("depart_day") ? leg.get("depart_day").getAsInt() : 0));
            l.addProperty("arrive_date", day + 86400L * (leg.has("arrive_day") ? leg.get("arrive_day").getAsInt() : 0));
            connections.add(l);
        }
        o.add("connections", connections);
        JsonObject klass = new JsonObject();
        klass.addProperty("classs", cls);
        klass.add("fee", c.get("fee"));
        klass.add("child_fee", c.get("child_fee"));
        klass.add("infant_fee", c.get("infant_fee"));
        klass.addProperty("remain", remain);
        klass.add("status", c.get("status"));
        JsonArray classes = new JsonArray();
        classes.add(klass);
        o.add("classes", classes);
        JsonObject extras = new JsonObject();
        extras.addProperty("flightInDateId", flightId);
        extras.addProperty("sessionId", "S" + flightId);
        o.add("extras", extras);
        return o;
    }

    /** The legs of a flight with stops, or the flight itself as its one leg. */
    static java.util.List<JsonObject> legs(JsonObject f) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        if (f.has("legs"))
            for (JsonElement e : f.getAsJsonArray("legs")) list.add(e.getAsJsonObject());
        else
            list.add(f);
        return list;
    }

    static boolean isLocal(Store store, JsonObject flight) throws Exception {
        int local = 0;
        for (JsonElement e : store.data("cities.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("country").getAsString().equals("IR")
                    && (c.get("iata").getAsString().equals(flight.get("source").getAsString())
                    || c.get("iata").getAsString().equals(flight.get("destination").getAsString())))
                local++;
        }
        return local == 2;
    }

    /** The Persian (solar hijri) date of a Gregorian date: {year, month, day}. */
    static int[] toPersian(int gy, int gm, int gd) {
        int[] monthDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthDays[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }
}
