/*
 * Wraps a plain Dialog around a three-row ListView of flight-class labels. The class sets no row
 * click listener of its own. The caller attaches one through getListView and calls dismiss once a
 * row is chosen, so show alone never closes the dialog.
 */
package ir.Branerex.App.ui.picker;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ir.Branerex.App.R;

/**
 * Lists the flight classes for the caller to pick from; the caller handles the row clicks through
 * getListView. Row n holds the class whose value is n + 1: economy, business, first.
 */
public class FlightClassDialog {

    private Dialog dialog;
    private ListView listView;

    public FlightClassDialog(Context context) {
        listView = new ListView(context);
        // The array order fixes the positions, 0 to 2, that the caller's click handler receives.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{
                context.getString(R.string.economic),
                context.getString(R.string.business_class),
                context.getString(R.string.first_class)}));
        dialog = new Dialog(context);
        dialog.setTitle(R.string.flight_class_title);
        dialog.setContentView(listView);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The same ListView the dialog shows, so a listener set on it acts on the visible rows.
     */
    public ListView getListView() {
        return listView;
    }
}
