// Part of the booking server stand-in (see BookingServer): foreign hotels (destination search, hotel
// search with sort, filter and paging, provision, booking) and domestic hotels (search by city with
// paging, booking) on data/hotels.json. A hotel's room types carry a price per room and night; the
// offers of a search are the room types that fit every searched room, priced for the whole stay.
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HotelApi {

    static void register(BookingServer server) {
        Store store = server.store();
        Map<String, JsonObject> provisions = new HashMap<>();
        int[] counter = {0};

        // {"name"}: the foreign destinations whose name, country or code holds the name.
        server.route("POST", "/api/search/destinations", request -> {
            JsonObject body = request.json();
            String name = body.get("name").getAsString().toLowerCase(Locale.ROOT);
            JsonArray answer = new JsonArray();
            for (JsonElement e : data(store).getAsJsonArray("destinations")) {
                JsonObject d = e.getAsJsonObject();
                if ((d.get("name").getAsString() + " " + d.get("parent").getAsString() + " " + d.get("code").getAsString())
                        .toLowerCase(Locale.ROOT).contains(name))
                    answer.add(d);
            }
            return answer;
        });

        // {"checkin_date","checkout_date" (seconds),"destination_code","rooms":[{"adults",
        // "childs_count","childs":[{"age"}]}],"skip","limit","sorts":[{"products_min_price"|"stars":
        // {"order":"asc"|"desc"}}],"filters":[{"field":"stars"|"facilities","value":[...]}],
        // "session_id"}: {"session_id","total","hotels"}, the hotels of the destination with at
        // least one fitting offer that pass every filter (stars: one of the values; facilities:
        // all of them), sorted, one page of them.
        server.route("POST", "/api/hotels/search", request -> {
            JsonObject body = request.json();
            int nights = nights(body.get("checkin_date").getAsLong(), body.get("checkout_date").getAsLong());
            JsonArray rooms = body.getAsJsonArray("rooms");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : data(store).getAsJsonArray("hotels")) {
                JsonObject h = e.getAsJsonObject();
                if (!h.get("destination").getAsString().equals(body.get("destination_code").getAsString())) continue;
                JsonArray products = new JsonArray();
                JsonArray types = h.getAsJsonArray("rooms");
                for (int i = 0; i < types.size(); i++) {
                    JsonObject t = types.get(i).getAsJsonObject();
                    if (!fits(t, rooms)) continue;
                    JsonObject p = new JsonObject();
                    p.addProperty("id", h.get("code").getAsString() + "-" + i);
                    p.addProperty("room_type", t.get("type").getAsString());
                    p.addProperty("meal_type", t.get("meal").getAsString());
                    p.addProperty("price", t.get("price").getAsLong() * nights * rooms.size());
                    products.add(p);
                }
                if (products.size() == 0 || !passes(h, body.getAsJsonArray("filters"))) continue;
                JsonObject hotel = h.deepCopy();
                hotel.remove("rooms");
                hotel.remove("cancel");
                hotel.remove("info");
                hotel.add("products", products);
                found.add(hotel);
            }
            JsonArray sorts = body.getAsJsonArray("sorts");
            if (sorts != null && sorts.size() > 0) {
                JsonObject sort = sorts.get(0).getAsJsonObject();
                Comparator<JsonObject> order = sort.has("stars")
                        ? Comparator.comparingDouble(h -> h.get("stars").getAsDouble())
                        : Comparator.comparingDouble(h -> minPrice(h));
                String key = sort.has("stars") ? "stars" : "products_min_price";
                found.sort(sort.getAsJsonObject(key).get("order").getAsString().equals("desc") ? order.reversed() : order);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("session_id", body.has("session_id") && !body.get("session_id").getAsString().isEmpty()
                    ? body.get("session_id").getAsString() : "S" + (++counter[0]));
            answer.addProperty("total", found.size());
            answer.add("hotels", page(found, body.get("skip").getAsInt(), body.get("limit").getAsInt()));
            return answer;
        });

        // {"hotel_code","product_id","checkin_date","checkout_date","rooms"}: holds the offer for
        // booking: {"provision_id","rooms":[one per searched room],"policies","total_price"}.
        server.route("POST", "/api/hotels/provision", request -> {
            JsonObject body = request.json();
            String product = body.get("product_id").getAsString();
            JsonObject h = hotel(store, body.get("hotel_code").getAsString());
            JsonArray rooms = body.getAsJsonArray("rooms");
            JsonObject t = h == null || !product.startsWith(h.get("code").getAsString() + "-") ? null
                    : h.getAsJsonArray("rooms").get(Integer.parseInt(product.substring(product.indexOf('-') + 1))).getAsJsonObject();
            if (t == null || !fits(t, rooms))
                throw new BookingServer.HttpError(404, BookingServer.error("This offer is no longer available."));
            long checkin = body.get("checkin_date").getAsLong();
            int nights = nights(checkin, body.get("checkout_date").getAsLong());
            JsonArray held = new JsonArray();
            for (int i = 0; i < rooms.size(); i++) {
                JsonObject room = rooms.get(i).getAsJsonObject();
                JsonObject pax = new JsonObject();
                pax.addProperty("adult_quantity", room.get("adults").getAsString());
                pax.addProperty("child_quantity", room.get("childs_count").getAsString());
                JsonArray ages = new JsonArray();
                for (JsonElement c : room.getAsJsonArray("childs")) ages.add(c.getAsJsonObject().get("age"));
                pax.add("children_ages", ages);
                JsonObject r = new JsonObject();
                r.add("pax", pax);
                r.addProperty("room_type", t.get("type").getAsString());
                r.addProperty("room_category", t.get("category").getAsString());
                r.addProperty("room_description", t.get("category").getAsString() + " " + t.get("type").getAsString());
                r.addProperty("room_no", String.valueOf(i + 1));
                held.add(r);
            }
            JsonObject policies = new JsonObject();
            policies.add("info", h.getAsJsonArray("info"));
            policies.add("ratios", h.getAsJsonArray("cancel"));
            JsonObject answer = new JsonObject();
            answer.addProperty("provision_id", "P" + (++counter[0]));
            answer.add("rooms", held);
            answer.add("policies", policies);
            answer.addProperty("total_price", t.get("price").getAsLong() * nights * rooms.size());
            JsonObject kept = answer.deepCopy();
            kept.addProperty("hotel_code", h.get("code").getAsString());
            kept.addProperty("checkin_date", checkin);
            kept.addProperty("nights", nights);
            provisions.put(answer.get("provision_id").getAsString(), kept);
            return answer;
        });

        // {"provision_id","rooms":[{"room_no","first_name","last_name","gender","type","age"}],
        // "user":{"first_name","last_name","mobile","email"}}: books a held offer with a named guest
        // for every person of every room and makes an unpaid hotel order of the user:
        // {"reference","hotel_name","hotel_address","hotel_rating","order_key"}.
        server.route("POST", "/api/hotels/book", request -> {
            Store.User user = request.user();
            JsonObject body = request.json();
            JsonObject held = body.has("provision_id") ? provisions.get(body.get("provision_id").getAsString()) : null;
            if (held == null) throw new BookingServer.HttpError(404, BookingServer.error("The offer is not held any more."));
            JsonArray guests = body.getAsJsonArray("rooms");
            JsonArray rooms = held.getAsJsonArray("rooms");
            for (int i = 0; i < rooms.size(); i++) {
                JsonObject pax = rooms.get(i).getAsJsonObject().getAsJsonObject("pax");
                int people = pax.get("adult_quantity").getAsInt() + pax.get("child_quantity").getAsInt(), named = 0;
                for (JsonElement g : guests) {
                    JsonObject guest = g.getAsJsonObject();
                    if (guest.get("room_no").getAsInt() == i + 1 && !guest.get("first_name").getAsString().trim().isEmpty()
                            && !guest.get("last_name").getAsString().trim().isEmpty()) named++;
                }
                if (named != people) throw new BookingServer.HttpError(400, BookingServer.error("Every guest of room " + (i + 1) + " needs a name."));
            }
            JsonObject h = hotel(store, held.get("hotel_code").getAsString());
            JsonObject order = new JsonObject();
            order.addProperty("scope", "international");
            order.addProperty("hotel_name", h.get("name").getAsString());
            order.addProperty("hotel_code", h.get("code").getAsString());
            order.addProperty("checkin_date", held.get("checkin_date").getAsLong());
            order.addProperty("nights", held.get("nights").getAsInt());
            order.addProperty("price", held.get("total_price").getAsLong());
            order.addProperty("currency", "IRR");
            order.add("guests", guests);
            order.add("contact", body.getAsJsonObject("user"));
            provisions.remove(body.get("provision_id").getAsString());
            return booked(store.addOrder("hotel", user, order), h.get("name").getAsString(), h.get("address").getAsString(), h.get("stars").getAsString());
        });

        // {"startDate","endDate" ("yyyy-MM-dd"),"locationId","HotelTypeId" (0 also lists
        // ecotourism lodges),"passengerCounts":[{"adultCount","childCount","childAges"}],"skip",
        // "limit","sortValue":[{"isASC","propertyName":"price"}],...}: {"total","hotels"},
        // the city's hotels with at least one room type that fits every searched room, one page.
        server.route("POST", "/tour/Hotel/Search", request -> {
            JsonObject body = request.json();
            int nights = localNights(body);
            JsonArray rooms = body.getAsJsonArray("passengerCounts");
            boolean eco = body.has("HotelTypeId") && body.get("HotelTypeId").getAsInt() == 0;
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : data(store).getAsJsonArray("local_hotels")) {
                JsonObject h = e.getAsJsonObject();
                if (h.get("city").getAsInt() != body.get("locationId").getAsInt() || (h.has("eco") && !eco)) continue;
                JsonArray products = new JsonArray();
                for (JsonElement t : h.getAsJsonArray("rooms")) {
                    JsonObject type = t.getAsJsonObject();
                    if (!localFits(type, rooms)) continue;
                    JsonObject p = new JsonObject();
                    p.addProperty("id", type.get("id").getAsString());
                    p.addProperty("name", type.get("name").getAsString());
                    p.addProperty("price", type.get("price").getAsLong() * nights * rooms.size());
                    products.add(p);
                }
                if (products.size() == 0) continue;
                JsonObject hotel = new JsonObject();
                for (String key : new String[]{"id", "name", "address", "stars"}) hotel.add(key, h.get(key));
                hotel.add("latitude", h.get("lat"));
                hotel.add("longitude", h.get("lng"));
                hotel.add("products", products);
                found.add(hotel);
            }
            JsonArray sorts = body.getAsJsonArray("sortValue");
            if (sorts != null && sorts.size() > 0) {
                Comparator<JsonObject> order = Comparator.comparingDouble(h -> minPrice(h));
                found.sort(sorts.get(0).getAsJsonObject().get("isASC").getAsBoolean() ? order : order.reversed());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("total", found.size());
            answer.add("hotels", page(found, body.get("skip").getAsInt(), body.get("limit").getAsInt()));
            return answer;
        });

        // {"hotelId","roomId","startDate","endDate","passengerCounts","mobile","email","passengers":
        // [{"roomNumber","ageType","gender","leader","nationality","docType","docId","firstName",
        // "lastName","firstNamePersian","lastNamePersian","birthDate"}]}: books the room type for
        // every searched room and makes an unpaid hotel order of the user. Each person needs an
        // English name; an Iranian guest (nationality IR) a valid national code (docType "I") and a
        // Persian name, any other guest a passport number (docType "P").
        server.route("POST", "/tour/Hotel/Book", request -> {
            Store.User user = request.user();
            JsonObject body = request.json();
            JsonObject h = null, type = null;
            for (JsonElement e : data(store).getAsJsonArray("local_hotels"))
                if (e.getAsJsonObject().get("id").getAsString().equals(body.get("hotelId").getAsString())) h = e.getAsJsonObject();
            if (h != null)
                for (JsonElement t : h.getAsJsonArray("rooms"))
                    if (t.getAsJsonObject().get("id").getAsString().equals(body.get("roomId").getAsString())) type = t.getAsJsonObject();
            JsonArray rooms = body.getAsJsonArray("passengerCounts");
            if (type == null || !localFits(type, rooms))
                throw new BookingServer.HttpError(404, BookingServer.error("This room is not available."));
            JsonArray guests = body.getAsJsonArray("passengers");
            int people = 0;
            for (JsonElement r : rooms)
                people += r.getAsJsonObject().get("adultCount").getAsInt() + r.getAsJsonObject().get("childCount").getAsInt();
            if (guests == null || guests.size() != people)
                throw new BookingServer.HttpError(400, BookingServer.error("Every guest needs to be named."));
            for (JsonElement g : guests) {
                String problem = guestProblem(g.getAsJsonObject());
                if (problem != null) throw new BookingServer.HttpError(400, BookingServer.error(problem));
            }
            int nights = localNights(body);
            JsonObject order = new JsonObject();
            order.addProperty("scope", "local");
            order.addProperty("hotel_name", h.get("name").getAsString());
            order.addProperty("hotel_id", h.get("id").getAsString());
            order.addProperty("room", type.get("name").getAsString());
            order.addProperty("checkin_date", body.get("startDate").getAsString());
            order.addProperty("nights", nights);
            order.addProperty("price", type.get("price").getAsLong() * nights * rooms.size());
            order.addProperty("currency", "IRR");
            order.add("guests", guests);
            order.addProperty("mobile", body.get("mobile").getAsString());
            order.addProperty("email", body.get("email").getAsString());
            return booked(store.addOrder("hotel", user, order), h.get("name").getAsString(), h.get("address").getAsString(), h.get("stars").getAsString());
        });
    }

    static JsonObject data(Store store) throws java.io.IOException {
        return store.data("hotels.json").getAsJsonObject();
    }

    static JsonObject hotel(Store store, String code) throws java.io.IOException {
        for (JsonElement e : data(store).getAsJsonArray("hotels"))
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        return null;
    }

    /** Whole days between two times in seconds; check-out must come after check-in. */
    static int nights(long checkin, long checkout) {
        int nights = (int) Math.round((checkout - checkin) / 86400.0);
        if (nights < 1) throw new BookingServer.HttpError(400, BookingServer.error("Check-out must be after check-in."));
        return nights;
    }

    static int localNights(JsonObject body) {
        long days = ChronoUnit.DAYS.between(LocalDate.parse(body.get("startDate").getAsString()), LocalDate.parse(body.get("endDate").getAsString()));
        if (days < 1) throw new BookingServer.HttpError(400, BookingServer.error("Check-out must be after check-in."));
        return (int) days;
    }

    /** A room type fits when every searched room's adults and children fit its capacity. */
    static boolean fits(JsonObject type, JsonArray rooms) {
        for (JsonElement r : rooms) {
            JsonObject room = r.getAsJsonObject();
            if (room.get("adults").getAsInt() + room.get("childs_count").getAsInt() > type.get("capacity").getAsInt()) return false;
        }
        return true;
    }

    static boolean localFits(JsonObject type, JsonArray rooms) {
        for (JsonElement r : rooms) {
            JsonObject room = r.getAsJsonObject();
            if (room.get("adultCount").getAsInt() + room.get("childCount").getAsInt() > type.get("capacity").getAsInt()) return false;
        }
        return true;
    }

    static boolean passes(JsonObject hotel, JsonArray filters) {
        if (filters == null) return true;
        for (JsonElement f : filters) {
            JsonObject filter = f.getAsJsonObject();
            JsonArray value = filter.getAsJsonArray("value");
            String field = filter.get("field").getAsString();
            if (field.equals("stars")) {
                boolean any = false;
                for (JsonElement v : value) any |= v.getAsInt() == hotel.get("stars").getAsInt();
                if (!any) return false;
            } else if (field.equals("facilities")) {
                for (JsonElement v : value)
                    if (!hotel.getAsJsonArray("facilities").contains(v)) return false;
            }
        }
        return true;
    }

    static double minPrice(JsonObject hotel) {
        double min = Double.MAX_VALUE;
        for (JsonElement p : hotel.getAsJsonArray("products")) min = Math.min(min, p.getAsJsonObject().get("price").getAsDouble());
        return min;
    }

    static JsonArray page(List<JsonObject> list, int skip, int limit) {
        return Store.array(list.subList(Math.min(skip, list.size()), Math.min(skip + limit, list.size())));
    }

    /** Why a domestic guest can't be booked, or null. */
    static String guestProblem(JsonObject guest) {
        if (guest.get("firstName").getAsString().trim().isEmpty() || guest.get("lastName").getAsString().trim().isEmpty())
            return "Every guest needs an English name.";
        String doc = guest.get("docId").getAsString();
        boolean iranian = guest.has("nationality") && guest.get("nationality").getAsString().equals("IR");
        if (iranian) {
            if (!guest.get("docType").getAsString().equals("I") || !nationalCode(doc))
                return "An Iranian guest needs a valid national code.";
            if (guest.get("firstNamePersian").getAsString().trim().isEmpty() || guest.get("lastNamePersian").getAsString().trim().isEmpty())
                return "An Iranian guest needs a Persian name.";
        } else if (!guest.get("docType").getAsString().equals("P") || !doc.matches("[A-Za-z0-9]{5,12}")) {
            return "A foreign guest needs a passport number.";
        }
        return null;
    }

    /** Ten digits whose last is the check digit of the others (weights 10 to 2, mod 11). */
    static boolean nationalCode(String code) {
        if (!code.matches("\\d{10}") || code.chars().distinct().count() == 1) return false;
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (code.charAt(i) - '0') * (10 - i);
        int r = sum % 11, check = code.charAt(9) - '0';
        return r < 2 ? check == r : check == 11 - r;
    }

    static JsonObject booked(JsonObject order, String name, String address, String stars) {
        JsonObject answer = new JsonObject();
        answer.addProperty("reference", "HTL-" + order.get("id").getAsString());
        answer.addProperty("hotel_name", name);
        answer.addProperty("hotel_address", address);
        answer.addProperty("hotel_rating", stars);
        answer.addProperty("order_key", order.get("id").getAsString());
        order.addProperty("reference", answer.get("reference").getAsString());
        return answer;
    }
}
