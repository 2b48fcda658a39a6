/*
 * Static helpers with no state of their own; the theme colours come from Splash's static fields
 * when each method runs. setupSearchView sets the hint and width, then walks the search view's
 * child tree with styleSearchChildren, which tints each image through tintDrawable. The two
 * background getters share createRoundedBackground and differ only in corner radius.
 * normalizeQuery and toPersianDigits are plain string rewrites.
 */
package ir.Branerex.App.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Small view helpers shared by the screens: tinting, search view styling, query text and the
 * themed backgrounds.
 */
public class ViewUtils {

    /**
     * Indexed by the digit's value: '3' - '0' is 3 and picks the fourth character.
     */
    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";

    /**
     * Returns a tinted copy of the drawable, so other users of the same resource keep their
     * colour. A null drawable gives null.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null)
            return null;
        // mutate comes before wrap so the tint lands on this drawable's own state.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    /**
     * Colours the search view's text, hint and icons with the theme text colour and gives it a
     * "Search" hint. Its iconified state is left alone, so its close listener still fires.
     */
    public static void setupSearchView(SearchView searchView, Activity activity) {
        searchView.setQueryHint(activity.getString(android.R.string.search_go));
        // Integer.MAX_VALUE lifts SearchView's width cap, so the expanded view can take the whole
        // width it is given.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        styleSearchChildren(searchView, Splash.themeTextColor);
    }

    /**
     * Trims the query, collapses inner whitespace to one space and turns the Arabic yeh and kaf
     * into their Persian forms. Null gives "".
     */
    public static String normalizeQuery(String query) {
        if (query == null)
            return "";
        // Trimming first means no leading or trailing space is left to collapse: "  a\t\tb " gives
        // "a b".
        return query.trim().replaceAll("\\s+", " ")
                .replace('ي', 'ی')
                .replace('ك', 'ک');
    }

    /**
     * Replaces the digits 0-9 with Persian digits. Null gives null.
     */
    public static String toPersianDigits(String text) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Characters other than ASCII digits pass through unchanged, so "Row 12" keeps "Row "
            // and only the two digits change.
            builder.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS.charAt(c - '0') : c);
        }
        return builder.toString();
    }

    /**
     * The rounded badge behind a notification topic, in the theme button colour.
     */
    public static Drawable getBackgroundDrawable(Context context) {
        return createRoundedBackground(context, 12);
    }

    /**
     * The rounded background of a themed button.
     */
    public static Drawable getButtonBackground(Context context) {
        return createRoundedBackground(context, 4);
    }

    private static Drawable createRoundedBackground(Context context, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Splash.buttonsBackgroundColor);
        // The radius is in dp and is turned into pixels: 12 dp at density 2.0 gives 24 px.
        drawable.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * Recurses depth first. EditText is checked before ViewGroup, and images are tinted where they
     * are found, so nested groups of the search view are covered. Example hint colour: 0xFF333333
     * becomes 0x80333333.
     */
    private static void styleSearchChildren(ViewGroup parent, int color) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
                // The hint is the text colour at half opacity.
                ((EditText) child).setHintTextColor(
                        Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)));
            } else if (child instanceof ImageView) {
                ImageView icon = (ImageView) child;
                // An icon with no drawable gets null back and stays empty.
                icon.setImageDrawable(tintDrawable(icon.getDrawable(), color));
            } else if (child instanceof ViewGroup) {
                styleSearchChildren((ViewGroup) child, color);
            }
        }
    }
}
