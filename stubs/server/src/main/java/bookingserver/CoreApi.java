// Part of the booking server stand-in (see BookingServer): the app's config and home data, log-in,
// the profile, register by mobile and SMS code, the forgotten password, the password change and
// the user's currency and language.
package bookingserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class CoreApi {

    /** How long a register token is good for, in seconds (the app counts it down). */
    static final int TOKEN_SECONDS = 300;

    /** A refusal with the code that the app turns into its message (strings error_<code>). */
    static BookingServer.HttpError refusal(int status, int code, String message) {
        JsonObject body = BookingServer.error(message);
        body.addProperty("code", code);
        return new BookingServer.HttpError(status, body);
    }

    static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** The register tokens handed out: token -> mobile, with the time it runs out. */
    static class Pending {
        final String mobile;
        final long expires;

        Pending(String mobile) {
            this.mobile = mobile;
            this.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        }
    }

    static void register(BookingServer server) {
        Store store = server.store();
        Map<String, Pending> codeTokens = new HashMap<>();
        Map<String, Pending> registerTokens = new HashMap<>();
        Map<Integer, JsonObject> settings = new HashMap<>();

        // The provider's config for the Android app, with the home screen's banners, offers
        // and magazines; data/config.json holds one entry per provider code.
        server.route("GET", "/api/v3/front/", request -> {
            String provider = request.tail("/api/v3/front/").replace("/android", "");
            JsonObject all = store.data("config.json").getAsJsonObject();
            if (!all.has(provider)) throw new BookingServer.HttpError(404, BookingServer.error("unknown provider " + provider));
            return all.get(provider);
        });

        // Log-in by username (mobile) and password; the token goes into later calls as "JWT <token>".
        server.route("POST", "/api/auth", request -> {
            JsonObject body = request.json();
            String token = store.login(body.get("username").getAsString(), body.get("password").getAsString());
            if (token == null) throw refusal(401, 401001, "wrong username or password");
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            return answer;
        });

        // The logged-in user's profile, read right after the log-in.
        server.route("GET", "/api/v2/users/profile", request -> {
            Store.User u = request.user();
            JsonObject answer = new JsonObject();
            answer.addProperty("id", u.id);
            answer.addProperty("mobile", u.role.equals("GUEST") ? "" : u.username);
            answer.addProperty("email", u.email);
            answer.addProperty("role", u.role);
            answer.addProperty("name", u.name);
            answer.addProperty("family", u.family);
            return answer;
        });

        // Register step 1: an SMS code to a mobile that has no account yet.
        server.route("POST", "/api/register/request_code", request -> {
            String mobile = request.json().get("mobile").getAsString();
            if (store.user(mobile) != null) throw refusal(406, 406009, "mobile already registered");
            store.sendCode(mobile);
            String token = UUID.randomUUID().toString();
            codeTokens.put(token, new Pending(mobile));
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            answer.addProperty("expire_seconds", TOKEN_SECONDS);
            return answer;
        });

        // Register step 2: the code the SMS carried, against the token of step 1.
        server.route("POST", "/api/register/check_code", request -> {
            JsonObject body = request.json();
            String mobile = body.get("mobile").getAsString();
            Pending pending = codeTokens.get(body.get("token").getAsString());
            if (pending == null || !pending.mobile.equals(mobile) || pending.expires < System.currentTimeMillis())
                throw refusal(406, 406011, "code expired");
            if (!body.get("code").getAsString().equals(store.sentCode(mobile))) throw refusal(406, 406010, "wrong code");
            codeTokens.remove(body.get("token").getAsString());
            String token = UUID.randomUUID().toString();
            registerTokens.put(token, new Pending(mobile));
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            answer.addProperty("expire_seconds", TOKEN_SECONDS);
            return answer;
        });

        // Register step 3: the person's name and password with the token of the accepted code.
        server.route("POST", "/api/register/info", request -> {
            JsonObject body = request.json();
            String mobile = body.get("mobile").getAsString();
            Pending pending = registerTokens.get(body.get("token").getAsString());
            if (pending == null || !pending.mobile.equals(mobile) || pending.expires < System.currentTimeMillis())
                throw refusal(406, 406011, "code expired");
            if (store.user(mobile) != null) throw refusal(406, 406009, "mobile already registered");
            registerTokens.remove(body.get("token").getAsString());
            store.addUser(mobile, body.get("password").getAsString(), body.get("name").getAsString(), body.get("family").getAsString());
            return success();
        });

        // Forgotten password: a new password, "sent" by SMS (kept where a test reads it: Store.sentCode).
        server.route("POST", "/api/users/forgot_password", request -> {
            Store.User u = store.user(request.json().get("username").getAsString());
            if (u == null) throw refusal(404, 404001, "no such user");
            u.password = store.sendCode(u.username);
            return success();
        });

        // The user changes their own password; the guest account can't.
        server.route("PUT", "/api/v2/users/update/", request -> {
            Store.User u = request.user();
            if (!request.tail("/api/v2/users/update/").equals(String.valueOf(u.id)) || "GUEST".equals(u.role))
                throw new BookingServer.HttpError(403, BookingServer.error("not allowed"));
            JsonObject body = request.json();
            if (body.has("change_password") && body.get("change_password").getAsBoolean())
                u.password = body.get("password").getAsString();
            return success();
        });

        // The user's currency and language, kept per user while the server runs.
        server.route("POST", "/api/users/set_currency", request -> {
            settings.computeIfAbsent(request.user().id, id -> new JsonObject()).addProperty("currency", request.json().get("currency").getAsString());
            return success();
        });
        server.route("POST", "/api/users/set_language", request -> {
            settings.computeIfAbsent(request.user().id, id -> new JsonObject()).addProperty("lang", request.json().get("lang").getAsString());
            return success();
        });
    }
}
