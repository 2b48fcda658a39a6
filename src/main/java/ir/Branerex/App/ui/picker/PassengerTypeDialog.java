/*
 * Wraps a plain Dialog around a three-row ListView of wagon passenger-type labels. Picking a row
 * does nothing here. The caller gets the ListView, sets its own item click listener, and closes
 * the dialog with dismiss when it has its answer.
 */
package ir.Branerex.App.ui.picker;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ir.Branerex.App.R;

/**
 * Lists the train wagon passenger types for the caller to pick from; the caller handles the row
 * clicks through getListView. Row n holds the type whose value is n + 1: mixed, men only, women
 * only.
 */
public class PassengerTypeDialog {

    private Dialog dialog;
    private ListView listView;

    public PassengerTypeDialog(Context context) {
        listView = new ListView(context);
        // Positions 0, 1 and 2 follow this array order, and the caller's click handler relies on
        // that order.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{
                context.getString(R.string.mix_wagon),
                context.getString(R.string.train_passenger_type_men),
                context.getString(R.string.train_passenger_type_women)}));
        dialog = new Dialog(context);
        dialog.setTitle(R.string.train_passenger_type_title);
        dialog.setContentView(listView);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Returns the list actually shown in the dialog, so listeners added to it take effect.
     */
    public ListView getListView() {
        return listView;
    }
}
