// Part of the booking server stand-in (see BookingServer): the tour search on data/tours.json. A
// tour leaves "departs_in_days" days after the server's today, between the city ids of the city
// lookup (data/cities.json), and lasts "nights" nights.
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Set;

class TourApi {

    static void register(BookingServer server) {
        Store store = server.store();

        // {"data" (departure),"startDate","endDate" (seconds),"sourceCityId","destinationCityId",
        // "filters":[{"field","value":[...]}]}: the tours of the route that leave between the start
        // and end days, narrowed by the filters: "stars" (one of), "name" (in the title or hotel),
        // "offer", "destination" (regions) and "facilities" (any of the ids).
        server.route("POST", "/tour/Tour/Search", request -> {
            JsonObject body = request.json();
            int source = body.get("sourceCityId").getAsInt(), destination = body.get("destinationCityId").getAsInt();
            LocalDate from = day(body, "startDate"), to = day(body, "endDate");
            JsonArray filters = body.has("filters") ? body.getAsJsonArray("filters") : new JsonArray();
            JsonArray answer = new JsonArray();
            for (JsonElement e : store.data("tours.json").getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                LocalDate start = LocalDate.now().plusDays(t.get("departs_in_days").getAsInt());
                if (t.get("source").getAsInt() != source || t.get("destination").getAsInt() != destination
                        || start.isBefore(from) || start.isAfter(to) || !passes(t, filters))
                    continue;
                JsonObject tour = t.deepCopy();
                tour.remove("departs_in_days");
                tour.addProperty("start_date", start.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
                tour.addProperty("end_date", start.plusDays(t.get("nights").getAsInt()).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
                answer.add(tour);
            }
            return answer;
        });
    }

    static LocalDate day(JsonObject body, String key) {
        if (!body.has(key) || body.get(key).isJsonNull())
            throw new BookingServer.HttpError(400, BookingServer.error("No " + key + "."));
        return TrainApi.day(body.get(key).getAsLong());
    }

    static boolean passes(JsonObject tour, JsonArray filters) {
        for (JsonElement f : filters) {
            String field = f.getAsJsonObject().get("field").getAsString();
            JsonArray value = f.getAsJsonObject().getAsJsonArray("value");
            Set<String> values = new HashSet<>();
            for (JsonElement v : value) values.add(v.getAsString());
            switch (field) {
                case "stars":
                    if (!values.contains(tour.get("stars").getAsString())) return false;
                    break;
                case "name":
                    String name = value.get(0).getAsString();
                    if (!tour.get("title").getAsString().contains(name) && !tour.get("hotel").getAsString().toLowerCase().contains(name.toLowerCase()))
                        return false;
                    break;
                case "offer":
                    if (value.get(0).getAsBoolean() && !tour.get("offer").getAsBoolean()) return false;
                    break;
                case "destination":
                    if (!values.contains(tour.get("region").getAsString())) return false;
                    break;
                case "facilities":
                    boolean any = false;
                    for (JsonElement id : tour.getAsJsonArray("facilities")) any |= values.contains(id.getAsString());
                    if (!any) return false;
                    break;
            }
        }
        return true;
    }
}
