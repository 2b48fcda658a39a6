// Part of the booking server stand-in (see BookingServer): the city lookup of every city picker, on
// the cities of data/cities.json.
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

class CityApi {

    /** The location type of the cities in the data file. */
    static final int CITY = 5;

    static void register(BookingServer server) {
        Store store = server.store();

        // {"name", "lang", "parentid", "locationTypes": [{"locationTypeid"}], "showAllCity", "isLocal"}
        // (the app always asks for cities, with parentid 0 and showAllCity false): the cities whose
        // Persian or English name or IATA code holds the name, only Iranian ones with isLocal;
        // named in lang ("fa", else English), by priority.
        server.route("POST", "/tour/Location/FindLocation", request -> {
            JsonObject body = request.json();
            String name = body.has("name") ? body.get("name").getAsString().trim().toLowerCase(Locale.ROOT) : "";
            String lang = body.has("lang") && body.get("lang").getAsString().equals("fa") ? "fa" : "en";
            boolean local = body.has("isLocal") && body.get("isLocal").getAsBoolean();

            JsonArray answer = new JsonArray();
            if (name.isEmpty()) return answer;
            for (JsonElement e : store.data("cities.json").getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                if (local && !c.get("country").getAsString().equals("IR")) continue;
                if (!matches(c, name)) continue;
                answer.add(city(c, lang));
            }
            return answer;
        });
    }

    static boolean matches(JsonObject c, String name) {
        return c.getAsJsonArray("fa").get(0).getAsString().contains(name)
                || c.getAsJsonArray("en").get(0).getAsString().toLowerCase(Locale.ROOT).contains(name)
                || c.get("iata").getAsString().toLowerCase(Locale.ROOT).contains(name);
    }

    /** A city in the shape the app's city search tasks parse. */
    static JsonObject city(JsonObject c, String lang) {
        JsonArray names = c.getAsJsonArray(lang);
        JsonObject o = new JsonObject();
        o.addProperty("locationId", c.get("id").getAsString());
        o.addProperty("locationTypeId", String.valueOf(CITY));
        o.addProperty("countryCode", c.get("country").getAsString());
        o.addProperty("parentId", c.get("parent").getAsString());
        o.addProperty("iataCode", c.get("iata").getAsString());
        o.addProperty("icaoCode", c.get("icao").getAsString());
        o.addProperty("latitude", c.get("lat").getAsDouble());
        o.addProperty("longitude", c.get("lng").getAsDouble());
        o.addProperty("altitude", c.get("alt").getAsDouble());
        o.addProperty("timeZone", c.get("tz").getAsString());
        o.addProperty("priority", c.get("priority").getAsString());
        o.addProperty("name", names.get(0).getAsString());
        o.addProperty("fullName", names.get(1).getAsString());
        o.addProperty("parentName", names.get(2).getAsString());
        return o;
    }
}
