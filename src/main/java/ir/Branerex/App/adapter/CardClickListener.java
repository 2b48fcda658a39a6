/*
 * Handles a tap on a flight card in FlightResultAdapter. It first checks that enough seats remain,
 * and shows a warning dialog if not. Otherwise it opens the multi-way options dialog, handled by
 * ActionDialogListener, or goes straight to the passenger list or the login screen. Its three
 * fields are the state that ActionDialogListener and ShareOptionListener later reach through it.
 */
package ir.Branerex.App.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.FlightSearchResult;
import ir.Branerex.App.flight.ui.FlightPassengerList;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.dialog.MessageDialog;

class CardClickListener implements View.OnClickListener {

    /**
     * The depart leg of the row, used for the seat check here and for the SMS text in
     * ActionDialogListener.
     */
    final FlightSearchResult result;
    /**
     * Adapter position, used to fetch the full two-way entry from adapter.results when booking.
     */
    final int position;
    final FlightResultAdapter adapter;

    CardClickListener(FlightResultAdapter adapter, FlightSearchResult result, int position) {
        this.result = result;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Infants are not counted against remaining seats. Example: 2 adults plus 1 child is 3,
        // which exceeds remain 2, so the warning shows; with remain 3, booking proceeds.
        if (adapter.searchInfo.getnAdults() + adapter.searchInfo.getnChilds() > result.getRemain()) {
            String content = adapter.context.getString(R.string.message_reserve_flight_seats_remain);
            final MessageDialog dialog = new MessageDialog(adapter.context, content);
            dialog.setTitle(adapter.context.getString(R.string.note));
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show(adapter.context);
        } else {
            // The order of this array fixes the indices that ActionDialogListener switches on.
            if (Splash.multiWays == true) {
                String[] options = {adapter.context.getString(R.string.take_with_app), adapter.context.getString(R.string.take_with_phone),
                        adapter.context.getString(R.string.take_with_sms), adapter.context.getString(R.string.take_cancel)};

                AlertDialog.Builder item = new AlertDialog.Builder(adapter.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                item.setTitle(adapter.context.getString(R.string.message_multiways_title));
                item.setCustomTitle(adapter.dialogView);
                item.setIcon(R.drawable.airline_left_to_right);
                item.setView(adapter.dialogView);
                item.setItems(options, new ActionDialogListener(this));
                AlertDialog dialog = item.create();
                dialog.show();
            } else {
                // The same gate as the in-app branch of ActionDialogListener: the first-launch
                // flag or the AUTO login type allows booking; anything else goes to login.
                if (Splash.firstLaunch || Splash.loginType == Splash.LoginType.AUTO) {
                    Intent myIntent = new Intent(adapter.context, FlightPassengerList.class);
                    myIntent.putExtra("searchInfo", adapter.searchInfo);
                    myIntent.putExtra("searchResult", adapter.results.get(position));
                    adapter.context.startActivity(myIntent);
                } else {
                    Toast.makeText(adapter.context, adapter.context.getString(R.string.message_login_to_continue), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(adapter.context, LoginActivity.class);
                    adapter.context.startActivity(intent);
                    ((Activity) adapter.context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }
            }

        }
    }

}
