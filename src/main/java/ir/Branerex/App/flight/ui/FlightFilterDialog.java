/*
 * Builds the check boxes once, in the constructor, from the filter's ordered airline map. Each box
 * is tagged with its airline key, so applyTo writes the choice back by key whatever name is shown.
 * The dialog keeps no copy of the filter; a FlightFilterInfo changes only when a caller runs
 * applyTo on it.
 */
package ir.Branerex.App.flight.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.FlightFilterInfo;
import ir.Branerex.App.ui.Splash;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The airline filter of FlightsList: one check box per airline of the results, named from the
 * airline names when known. Callers attach actions through getAcceptButton and getDismissButton
 * and take the choice with applyTo.
 */
public class FlightFilterDialog {
    private final Dialog dialog;
    private final LinearLayout airlinesLayout;
    private final Button acceptButton;
    private final Button dismissButton;

    public FlightFilterDialog(Context context, FlightFilterInfo filterInfo) {
        dialog = new Dialog(context, R.style.TransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_flight_filter);
        TextView header = (TextView) dialog.findViewById(R.id.dialog_flight_filter_header);
        // The header's background and text colors follow the app theme held in Splash.
        header.setBackgroundColor(Splash.themeBackgroundColor);
        header.setTextColor(Splash.themeTextColor);
        airlinesLayout = (LinearLayout) dialog.findViewById(R.id.dialog_flight_filter_airlines);
        LinkedHashMap<String, Boolean> airlines = filterInfo.getAirlines();
        // LinkedHashMap iteration keeps insertion order, so the boxes appear in the map's order,
        // each starting with its stored selection.
        for (Map.Entry<String, Boolean> airline : airlines.entrySet()) {
            CheckBox checkBox = new CheckBox(context);
            // Falls back to the airline key when the name table is not loaded or has no entry for
            // it, so an unlisted code is shown as the code itself.
            String name = Splash.airlineNames == null ? null : Splash.airlineNames.get(airline.getKey());
            checkBox.setText(name == null ? airline.getKey() : name);
            checkBox.setTag(airline.getKey());
            checkBox.setChecked(airline.getValue());
            airlinesLayout.addView(checkBox);
        }
        acceptButton = (Button) dialog.findViewById(R.id.dialog_flight_filter_accept);
        dismissButton = (Button) dialog.findViewById(R.id.dialog_flight_filter_dismiss);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Button getAcceptButton() {
        return acceptButton;
    }

    public Button getDismissButton() {
        return dismissButton;
    }

    /**
     * Writes the checked state of every airline into the filter.
     */
    public void applyTo(FlightFilterInfo filterInfo) {
        // Every child of the layout is cast to CheckBox, so nothing else may be added to
        // airlinesLayout. The tag, not the shown text, names the airline.
        for (int i = 0; i < airlinesLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) airlinesLayout.getChildAt(i);
            filterInfo.setSelected((String) checkBox.getTag(), checkBox.isChecked());
        }
    }
}
