/*
 * Fixes the language list at construction from Splash.multiLanguage and shows it as a list-style
 * AlertDialog. Each row's label comes from a string resource named after the language code, and a
 * tap passes the matching enum constant to the listener. hasMultipleLanguages lets the caller skip
 * the picker when only the current language is available.
 */
package ir.Branerex.App.ui.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;

/**
 * The language picker. A multi-language build offers Persian, Arabic and English; otherwise only
 * the current language is offered and the picker is not shown.
 */
public class LanguageDialog {

    public interface LanguageSelectedListener {
        void onLanguageSelected(GlobalParametersManager.AppLanguageType appLanguageType);
    }

    private final Activity activity;
    private final GlobalParametersManager.AppLanguageType[] languages;
    private LanguageSelectedListener listener;

    public LanguageDialog(Activity activity) {
        this.activity = activity;
        new GlobalParametersManager(activity);
        // With multiLanguage every constant is offered in declaration order. Otherwise only the
        // current language is offered, a one-element array that makes hasMultipleLanguages false.
        languages = Splash.multiLanguage ? GlobalParametersManager.AppLanguageType.values()
                : new GlobalParametersManager.AppLanguageType[]{GlobalParametersManager.getLanguage()};
    }

    public boolean hasMultipleLanguages() {
        return languages.length > 1;
    }

    public void setListener(LanguageSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the languages by name; cancelable tells whether Back may close it without a choice.
     */
    public void showDialog(boolean cancelable) {
        String[] names = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            // The resource is looked up by name, "language_" plus the code. getIdentifier returns
            // 0 when no such string exists, and getString(0) then throws
            // Resources.NotFoundException, so every code needs a matching string.
            int id = activity.getResources().getIdentifier("language_" + languages[i].code, "string", activity.getPackageName());
            names[i] = activity.getString(id);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_language)
                .setCancelable(cancelable)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes languages directly, since names follows the same order.
                        dialog.dismiss();
                        if (listener != null)
                            listener.onLanguageSelected(languages[which]);
                    }
                })
                .show();
    }
}
