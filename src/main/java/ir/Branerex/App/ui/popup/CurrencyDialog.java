/*
 * Fixes the list of selectable currencies once, in the constructor, from Splash.multiCurrency.
 * showDialog turns that list into a list-style AlertDialog whose tap hands the chosen constant to
 * the listener. hasMultipleCurrencies lets the caller skip the picker when there is nothing to
 * choose. The listener is read at tap time, so it may be set before or after showDialog.
 */
package ir.Branerex.App.ui.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;

/**
 * The currency picker. A multi-currency build offers every currency; otherwise only the current
 * one is offered and the picker is not shown.
 */
public class CurrencyDialog {

    public interface CurrencySelectListener {
        void onCurrencySelected(GlobalParametersManager.AppCurrencyType appCurrencyType);
    }

    private final Activity activity;
    private final GlobalParametersManager.AppCurrencyType[] currencies;
    private CurrencySelectListener listener;

    public CurrencyDialog(Activity activity) {
        this.activity = activity;
        // The new instance is not kept; it is only constructed before the static getCurrency call
        // that may follow.
        new GlobalParametersManager(activity);
        // Multi-currency takes every enum constant in declaration order, which becomes the row
        // order. Otherwise the array holds only the current currency, so hasMultipleCurrencies
        // returns false.
        currencies = Splash.multiCurrency ? GlobalParametersManager.AppCurrencyType.values()
                : new GlobalParametersManager.AppCurrencyType[]{GlobalParametersManager.getCurrency()};
    }

    public boolean hasMultipleCurrencies() {
        return currencies.length > 1;
    }

    public void setListener(CurrencySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the currency codes; cancelable tells whether Back may close it without a choice.
     */
    public void showDialog(boolean cancelable) {
        // Labels are built on each call, so a change to Splash.isTomanCurrency since construction
        // shows up here.
        String[] names = new String[currencies.length];
        for (int i = 0; i < currencies.length; i++)
            names[i] = currencies[i] == GlobalParametersManager.AppCurrencyType.IRR
                    ? activity.getString(Splash.isTomanCurrency ? R.string.toman : R.string.rial)
                    : currencies[i].code;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_currency)
                .setCancelable(cancelable)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, and it indexes currencies directly because names
                        // was filled in the same order.
                        dialog.dismiss();
                        if (listener != null)
                            listener.onCurrencySelected(currencies[which]);
                    }
                })
                .show();
    }
}
