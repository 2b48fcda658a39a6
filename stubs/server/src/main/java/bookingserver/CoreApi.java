// Part of the booking server stand-in (see BookingServer): the app's config and home data, and log-in.
package bookingserver;

import com.google.gson.JsonObject;

class CoreApi {

    static void register(BookingServer server) {
        Store store = server.store();

        // S1/S2: the provider's config for the Android app, with the home screen's banners, offers
        // and magazines; data/config.json holds one entry per provider code.
        server.route("GET", "/api/v3/front/", request -> {
            String provider = request.tail("/api/v3/front/").replace("/android", "");
            JsonObject all = store.data("config.json").getAsJsonObject();
            if (!all.has(provider)) throw new BookingServer.HttpError(404, BookingServer.error("unknown provider " + provider));
            return all.get(provider);
        });

        // S3: log-in by username (mobile) and password; the token goes into later calls as "JWT <token>".
        server.route("POST", "/api/auth", request -> {
            JsonObject body = request.json();
            String token = store.login(body.get("username").getAsString(), body.get("password").getAsString());
            if (token == null) throw new BookingServer.HttpError(401, BookingServer.error("wrong username or password"));
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            return answer;
        });
    }
}
