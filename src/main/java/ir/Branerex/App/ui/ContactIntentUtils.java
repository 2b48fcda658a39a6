/*
 * Each public method builds an implicit Intent from a URI scheme (tel, mailto, http, smsto) and
 * passes it to one private start method. That method adds the new-task flag when it is needed and
 * catches ActivityNotFoundException.
 */
package ir.Branerex.App.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer, mail, browser and SMS apps for the contact details the app shows. When no app
 * can handle the request nothing happens.
 */
public class ContactIntentUtils {

    /**
     * Opens the dialer with the number filled in; the user places the call. A null number (no
     * secondary phone) opens it empty.
     */
    public static void callPhone(Context context, String number) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number == null ? "" : number.trim()))));
    }

    public static void sendEmail(Context context, String address) {
        // Expects a non-null address; unlike callPhone and sendSms, there is no null check before
        // trim().
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim())));
    }

    /**
     * Opens a site from its label text, adding "http://" when the text has no scheme.
     */
    public static void openWebsite(Context context, String address) {
        String url = address.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        openUrl(context, url);
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the SMS app with the body filled in. A null number leaves the recipient empty.
     */
    public static void sendSms(Context context, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number.trim())));
        // "sms_body" is the extra that messaging apps read for the prefilled text.
        intent.putExtra("sms_body", body);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
