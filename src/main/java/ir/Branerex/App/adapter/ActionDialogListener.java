/*
 * Acts on the option picked in the multi-way booking dialog that CardClickListener opens. It reads
 * the tapped row's adapter, position and result through the wrapped listener. Index 0 books in the
 * app, or sends the user to login. Index 1 opens a second dialog listing the company phone
 * numbers, and ShareOptionListener handles clicks there. Index 2 builds an SMS summary of the
 * search and the chosen depart leg and passes it to ContactIntentUtils.sendSms. The indices depend
 * on the order of the options array built in CardClickListener; index 3, cancel, matches no branch
 * and does nothing.
 */
package ir.Branerex.App.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.ui.FlightPassengerList;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.ui.ContactIntentUtils;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;

/**
 * Each instance belongs to one tapped card, so every branch works on that card's row and result.
 */
class ActionDialogListener implements DialogInterface.OnClickListener {

    /**
     * The only source of context, search info, results, position and result for all three
     * branches.
     */
    final CardClickListener listener;

    ActionDialogListener(CardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Indices follow the options built in CardClickListener: 0 app, 1 phone, 2 SMS, 3 cancel.
        if (i == 0) {       // take with app
            // As in the single-option path, either the first launch flag or the AUTO login type
            // allows in-app booking.
            if (Splash.firstLaunch || Splash.loginType == Splash.LoginType.AUTO) {
                // The extra is the full two-way entry at the tapped position from adapter.results,
                // not only the depart leg held in listener.result.
                Intent myIntent = new Intent(listener.adapter.context, FlightPassengerList.class);
                myIntent.putExtra("searchInfo", listener.adapter.searchInfo);
                myIntent.putExtra("searchResult", listener.adapter.results.get(listener.position));
                listener.adapter.context.startActivity(myIntent);
            } else {
                // On this path no booking screen opens, only the toast and LoginActivity. The cast
                // below requires the adapter's context to be an Activity.
                Toast.makeText(listener.adapter.context, listener.adapter.context.getString(R.string.message_login_to_continue), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(listener.adapter.context, LoginActivity.class);
                listener.adapter.context.startActivity(intent);
                ((Activity) listener.adapter.context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        } else if (i == 1) {    // take with phone

            // coTel is split as primary/secondary on "/". With no second number, tels[1] throws,
            // the exception is caught, and secondaryPhone stays null.
            String[] tels = Splash.coTel.split("/");
            String primaryPhone = tels[0];
            String secondaryPhone = null;
            try {
                secondaryPhone = tels[1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Items 0 and 1 map to the primary and secondary numbers in ShareOptionListener; the
            // last item is cancel. With no second number there is no item for it.
            String[] options = secondaryPhone != null ?
                    new String[]{listener.adapter.context.getString(R.string.special_line) + primaryPhone, secondaryPhone, listener.adapter.context.getString(R.string.take_cancel)} :
                    new String[]{listener.adapter.context.getString(R.string.special_line) + primaryPhone, listener.adapter.context.getString(R.string.take_cancel)};

            // Styled like the multi-way dialog in CardClickListener, which also uses the adapter's
            // dialogView as custom title and content.
            AlertDialog.Builder item = new AlertDialog.Builder(listener.adapter.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            item.setCustomTitle(listener.adapter.dialogView);
            item.setIcon(R.drawable.airline_left_to_right);
            item.setView(listener.adapter.dialogView);
            item.setTitle(listener.adapter.context.getString(R.string.take_with_phone));
            // Both numbers are handed over. When secondaryPhone is null, index 1 is the cancel
            // item and ShareOptionListener ignores it.
            item.setItems(options, new ShareOptionListener(this, primaryPhone, secondaryPhone));
            AlertDialog dialog = item.create();
            dialog.show();

        } else if (i == 2) {    // take with sms

            // Only the secondary number is used as the SMS recipient. For example, coTel "A/B"
            // gives "B", while coTel "A" leaves it null and null is passed to sendSms.
            String[] tels = Splash.coTel.split("/");
            String secondaryPhone = null;
            try {
                secondaryPhone = tels[1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Numbers in the body are converted to Persian digits. The airline name is looked up
            // in Splash.airlineNames directly.
            String smsBody =
                    listener.adapter.context.getString(R.string.source) + listener.adapter.searchInfo.getSourceCity().getName() + "\n"
                            + listener.adapter.context.getString(R.string.destination) + listener.adapter.searchInfo.getDestinationCity().getName() + "\n"
                            + listener.adapter.context.getString(R.string.flight_date) + ": " + ViewUtils.toPersianDigits(listener.adapter.searchInfo.getDateRange(listener.adapter.dateTool)) + "\n"
                            + listener.adapter.context.getString(R.string.depart_time) + ": " + ViewUtils.toPersianDigits(listener.result.getDeparts(true)) + "\n"
                            + listener.adapter.context.getString(R.string.flight_class) + ": " + listener.result.getClassTypePersianString(listener.adapter.context) + "\n"
                            + listener.adapter.context.getString(R.string.airlines) + ": " + Splash.airlineNames.get(listener.result.getAirlineCode()) + "\n"
                            + listener.adapter.context.getString(R.string.remain) + ": " + ViewUtils.toPersianDigits(String.valueOf(listener.result.getRemain())) + listener.adapter.context.getString(R.string.person) + "\n"
                            + listener.adapter.context.getString(R.string.adults_count) + ": " + ViewUtils.toPersianDigits(String.valueOf(listener.adapter.searchInfo.getnAdults())) + "\n"
                            + listener.adapter.context.getString(R.string.childs_count) + ": " + ViewUtils.toPersianDigits(String.valueOf(listener.adapter.searchInfo.getnChilds())) + "\n"
                            + listener.adapter.context.getString(R.string.infants_count) + ": " + ViewUtils.toPersianDigits(String.valueOf(listener.adapter.searchInfo.getnInfants()));

            // The body is built from listener.result, the depart leg, together with the adapter's
            // search info and date tool.
            ContactIntentUtils.sendSms(listener.adapter.context, secondaryPhone, smsBody);

        }
    }
}
