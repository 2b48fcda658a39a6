/*
 * Loads the config from the test server, then opens the contact screen and checks the text of each
 * child of its buttons container, in order.
 */
package ir.Branerex.App.ui;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.login.ConfigLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void contactUsShowsEachPhoneAndEmailOfTheConfig() throws Exception {
        TestServer.get();
        // A one-element array lets the lambda set a flag that it could not reassign as a captured
        // local.
        boolean[] loaded = {false};
        new ConfigLoader(RuntimeEnvironment.getApplication(), (force, newVersion, link) -> loaded[0] = true).load();
        TestServer.waitUntil(() -> loaded[0]);

        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        LinearLayout buttons = contact.findViewById(R.id.activity_contact_us_buttons_parent);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++)
            texts.add(((TextView) buttons.getChildAt(i)).getText().toString());
        // The list is compared as one string, so both the entries and their order must match.
        assertEquals("[02112345678, 02187654321, info@example.com, support@example.com, www.example.com, shop.example.com]", texts.toString());
    }
}
