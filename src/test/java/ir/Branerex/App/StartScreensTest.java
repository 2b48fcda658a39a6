/*
 * Drives the app's first start end to end under Robolectric, on a 360 by 720 dp screen with native
 * graphics so views are really drawn and can be saved as images. The booking server is started
 * first. Splash is then created, and the main looper is pumped until Splash finishes. The activity
 * Splash started is taken from its shadow and the home screen is built from that same intent. The
 * assertions check Splash's static state (token, user id, offer lists) and the home screen's two
 * recyclers.
 */
package ir.Branerex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.main.SelectServicesActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the server stand-in runs, Splash reads its assets, loads the config and logs in as
 * guest, and hands on to the home screen, which shows the services and the server's promotions.
 * Each screen is written to target/screens/ as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartScreensTest {

    @Test
    public void startReachesHomeAsGuest() throws Exception {
        // Must run before Splash is built, so its requests find the server running and the clock
        // current.
        TestServer.get();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        screenshot(splash, "1-splash");

        // The assertions below rely on Splash having started the home intent by the time it is
        // finishing.
        TestServer.waitUntil(splash::isFinishing);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(SelectServicesActivity.class.getName(), home.getComponent().getClassName());
        // The stored token carries the "JWT " prefix in the form later passed to
        // Splash.addRequestHeaders.
        assertTrue(Splash.authToken.startsWith("JWT "));
        assertEquals(1, Splash.userId);

        // Built from the intent Splash started, so any extras Splash set reach the home screen as
        // they would in the app.
        Activity main = Robolectric.buildActivity(SelectServicesActivity.class, home).setup().get();
        RecyclerView menu = main.findViewById(R.id.menu_recycler_view);
        RecyclerView banners = main.findViewById(R.id.deals_recycler_view);
        // Banners load asynchronously, so the wait needs both the adapter set and both banner
        // offers in. The tile count and the 3 offers are then read after that load.
        TestServer.waitUntil(() -> banners.getAdapter() != null && Splash.bannerOffers.size() == 2);
        assertEquals(6, menu.getAdapter().getItemCount());
        assertEquals(3, Splash.offers.size());
        screenshot(main, "2-home");
    }

    /**
     * Idles the main looper first so that pending layout and posted updates are drawn. The decor
     * view must already have a size, since Bitmap.createBitmap throws for a zero width or height.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Quality 100 has no effect for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
