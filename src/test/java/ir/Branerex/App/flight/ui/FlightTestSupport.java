/*
 * Shared setup for the flight tests. startApp puts the test server and the Splash statics the
 * flight screens read into one known state and logs a user in; every test calls it from @Before.
 * The remaining helpers find a fragment of a given type, tap a list row through touch events, wait
 * for search results, and read the text of a shown Snackbar.
 */
package ir.Branerex.App.flight.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.TestServer;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;
import java.util.Arrays;

/** Shared set-up of the flight tests: the app state Splash leaves behind, and a logged-in user. */
final class FlightTestSupport {

    /**
     * The server is fetched before logIn, which talks to it. Each Splash static is set on every
     * call, so a test that changes one (as InternationalRoundTripTest does with mergeFlightTab)
     * does not leak the change into the next test.
     */
    static void startApp() throws Exception {
        TestServer.get();
        Splash.loginType = Splash.LoginType.AUTO;
        Splash.flightType = Splash.FlightType.ALL;
        Splash.templateThree = false;
        Splash.templateSix = false;
        Splash.mergeFlightTab = false;
        Splash.multiWays = false;
        Splash.isTomanCurrency = false;
        Splash.nationalityCodes = new ArrayList<>(Arrays.asList("IR", "TR"));
        Splash.nationalityCountries = new ArrayList<>(Arrays.asList("Iran", "Turkey"));
        TestServer.logIn("09121234567", "secret1");
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type. When none is attached it fails with the
        // type's name rather than a NullPointerException later on.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A tap on a list row, the way RecyclerTouchListener sees one. */
    static void tap(ViewGroup list, View row) {
        // getLeft and getTop are relative to the list, so this is the row's centre in the list's
        // coordinates. Down and up 50 ms apart at the same point make a tap, not a drag. Idling
        // the looper afterwards runs the click the listener posts.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the result list shows rows; a failure tells what the list says instead. */
    static void waitForResults(FlightsList list) throws InterruptedException {
        try {
            TestServer.waitUntil(() -> list.recyclerView.getChildCount() > 0);
        } catch (AssertionError e) {
            throw new AssertionError("no results: " + list.loadingText.getText(), e);
        }
    }

    /** The text of the Snackbar shown in the given layout, or null. */
    static String snackbarText(ViewGroup layout) {
        // The Snackbar is shown through the main looper, so the looper is idled first. Otherwise a
        // message from the click just made would not be in the layout yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView text = layout.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
