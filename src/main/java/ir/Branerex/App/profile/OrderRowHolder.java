/*
 * Binds one order row. The constructor looks up the text views once, colours the two header bands
 * and their texts, and keeps a context and an MBDateTool for later use. bind sets every view on
 * each call, because RecyclerView reuses holders and any view left unset would show an earlier
 * order's values. tripDate formats trip days with the same calendar choice as bind.
 */
package ir.Branerex.App.profile;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.date.MBDateTool;

/**
 * A row of the hotel, train, bus and insurance order lists: the order number and reservation time
 * in the themed header, what was booked, its details and its state. Times are in seconds and shown
 * in the Persian calendar when the language is "fa", else in the Gregorian one.
 */
public class OrderRowHolder extends RecyclerView.ViewHolder {
    /**
     * Public so the owning list can show the button and attach a handler after bind, which always
     * hides it first.
     */
    public MyButton cancelButton;
    private TextView orderIdText, reserveTimeText, titleText, detailText, statusText;
    private Context context;
    /**
     * One date tool per holder, shared by bind and tripDate.
     */
    private MBDateTool dateTool = new MBDateTool();

    public OrderRowHolder(View view) {
        super(view);
        context = view.getContext();

        // Theme colours are read from Splash's static fields and applied once, when the holder is
        // created, not on each bind.
        view.findViewById(R.id.activity_order_list_simple_header1).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) view.findViewById(R.id.activity_order_list_simple_header1_order)).setTextColor(Splash.themeTextColor);
        ((TextView) view.findViewById(R.id.activity_order_list_simple_header1_reserve_time)).setTextColor(Splash.themeTextColor);
        view.findViewById(R.id.activity_order_list_simple_header2).setBackgroundColor(Splash.themeBackgroundColor);
        orderIdText = view.findViewById(R.id.activity_order_list_simple_order_id);
        orderIdText.setTextColor(Splash.themeTextColor);
        reserveTimeText = view.findViewById(R.id.activity_order_list_simple_reserve_time);
        reserveTimeText.setTextColor(Splash.themeTextColor);
        titleText = view.findViewById(R.id.activity_order_list_simple_title);
        detailText = view.findViewById(R.id.activity_order_list_simple_detail);
        statusText = view.findViewById(R.id.activity_order_list_simple_status);
        cancelButton = view.findViewById(R.id.activity_order_list_simple_cancel);
    }

    public static OrderRowHolder create(ViewGroup parent) {
        // Inflated with attachToRoot false, because RecyclerView adds the row view itself.
        return new OrderRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_order_list_simple_content, parent, false));
    }

    /**
     * A reservation time of 0 leaves the time empty, an empty title or detail hides its line, and a
     * negative status hides the state. The cancel button starts hidden on every bind.
     */
    public void bind(String orderId, long reservationTime, String title, String detail, int status) {
        orderIdText.setText(orderId);
        reserveTimeText.setText(reservationTime == 0 ? "" : dateTool.fromTimestamp(reservationTime, calendar(), false).getDateTime());
        titleText.setText(title);
        titleText.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        detailText.setText(detail);
        detailText.setVisibility(detail.isEmpty() ? View.GONE : View.VISIBLE);
        // Hidden here so a reused holder never keeps the button from an earlier order. A caller
        // that wants it shows it after bind.
        cancelButton.setVisibility(View.GONE);

        statusText.setVisibility(status < 0 ? View.GONE : View.VISIBLE);
        boolean known = true;
        // Only 20, 50 and 100 have labels, shown in green. Any other code, for example 30, shows
        // as the status-code label followed by ": 30" in red. A negative code is formatted the
        // same way, even though its line is hidden.
        if (status == 20)
            statusText.setText(context.getString(R.string.status_provisioned));
        else if (status == 50)
            statusText.setText(context.getString(R.string.status_issued));
        else if (status == 100)
            statusText.setText(context.getString(R.string.status_refunded));
        else {
            known = false;
            statusText.setText(context.getString(R.string.status_issue_status_code) + ": " + status);
        }
        statusText.setTextColor(ContextCompat.getColor(context, known ? R.color.green : R.color.red));
    }

    /**
     * A trip day in seconds as the full date label.
     */
    public String tripDate(long seconds) {
        return dateTool.fromTimestamp(seconds, calendar(), true).getFullDate(dateTool, false, true, false);
    }

    private MBDateTool.EDateCalendar calendar() {
        // Read on each call, so a language change applies to the next bind or tripDate.
        return GlobalParametersManager.getLanguage().code.equals("fa") ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN;
    }
}
