/*
 * Keeps one BookingServer for the whole test JVM behind a synchronized lazy getter, so every test
 * class shares its store. Tests call get or logIn first to start the server and put Splash in a
 * logged-in state. They then use waitUntil to let main-looper work and server answers arrive
 * before asserting.
 */
package ir.Branerex.App;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import bookingserver.BookingServer;

import ir.Branerex.App.ui.Splash;

import java.util.function.BooleanSupplier;

/** Starts the booking server stand-in once for all tests and waits for the app's background work. */
public final class TestServer {

    private static BookingServer server;

    /** Also sets Robolectric's clock, which starts in 1970, to today, since the server's data is dated. */
    public static synchronized BookingServer get() throws Exception {
        // Runs on every call, not only on first start, so each test begins with the Robolectric
        // clock at wall time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        if (server == null) server = BookingServer.startDefault();
        return server;
    }

    /** Logs a user in as Splash leaves it after a start with saved credentials: the token set, not a first launch. */
    public static void logIn(String username, String password) throws Exception {
        Splash.authToken = "JWT " + get().store().login(username, password);
        Splash.firstLaunch = true;
    }

    /** Runs the main looper until the condition holds, so AsyncTasks and server answers arrive; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The 20000 ms deadline is measured on the wall clock, not on the Robolectric clock the
        // looper uses.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs everything queued on the main looper before checking the condition. The 20 ms
            // sleep gives background threads time to post more work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 20 s");
            Thread.sleep(20);
        }
    }
}
