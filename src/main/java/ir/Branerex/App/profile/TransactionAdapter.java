/*
 * Feeds a RecyclerView with one row per transaction in the supplied list. The holder looks up the
 * row's text views once and paints fixed theme colours on them, and each bind fills in the id,
 * description, signed amount and payment time. The amount's number format, its label and the
 * date's calendar are chosen on each bind from the currency and language read through
 * GlobalParametersManager and from the static flag Splash.isTomanCurrency, so a settings change
 * shows on rows bound after it. The list is held by reference, so getItemCount follows edits the
 * caller makes to it.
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
import ir.Branerex.App.ui.component.date.MBDateTool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    Context context;
    /**
     * Held by reference, not copied, so after the caller changes the list the adapter must be
     * notified, as RecyclerView requires.
     */
    private ArrayList<TransactionObject> transactions;
    MBDateTool dateTool = new MBDateTool();

    public TransactionAdapter(Context ctx, ArrayList<TransactionObject> transactionObjects){
        this.context = ctx;
        this.transactions = transactionObjects;
    }


    @Override
    public TransactionAdapter.TransactionViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; parent
        // only supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_transaction_list_recycler_content, parent, false);
        return new TransactionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {

        // The position from RecyclerView indexes the transactions list directly, so it must still
        // be in range for the list as it is now.
        TransactionObject transactionObject = transactions.get(position);

        //id
        String orderId = transactionObject.getId();
        holder.idView.setText(orderId);


        //desc
        String desc = transactionObject.getDescription();
        // The text is set even though the holder hides descView for every row.
        holder.descView.setText(desc);


        //amount
        double amount = transactionObject.getAmount();

        //check negative
        boolean negative = false;
        // Only the sign is kept here; the digits are formatted from Math.abs below, and the sign
        // is written after them, so -1500 in dollars reads "1,500-" followed by the dollar label.
        if (amount<0) {
            negative = true;
        }

        DecimalFormat decimalFormat;
        // Read again on every bind, so each row uses the currency and language saved at that
        // moment.
        GlobalParametersManager globalParameters = new GlobalParametersManager(this.context);
        // Rials get no fraction digits, and other currencies show up to two, e.g. 1234567.891
        // becomes "1,234,567.89". US symbols keep comma grouping and a dot decimal whatever the
        // device locale.
        if(globalParameters.getCurrency().code.equals("IRR"))
            decimalFormat = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
        else
            decimalFormat = new DecimalFormat("#,###,###.##", DecimalFormatSymbols.getInstance(Locale.US));

        String formattedPrice ;
        String plus = "+";
        String minus = "-";
        // With the toman flag on, IRR amounts are divided by 10 and get the toman label; every
        // other currency prints the same as in the else branch.
        if (Splash.isTomanCurrency){
            switch (globalParameters.getCurrency()){
                case IRR:
                    // Example: amount -250000 sets negative, 250000 / 10 = 25000 formats as
                    // "25,000", and the text reads "25,000- " followed by the toman label.
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount / 10)), negative ? minus : plus, this.context.getString(R.string.toman)));
                    break;
                case Dollar:
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus, this.context.getString(R.string.usd)));
                    break;
                case UAEDirham:
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus,this.context.getString(R.string.AED)));
                    break;
                case TurkeyLira:
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus ,this.context.getString(R.string.YTL)));
                    break;
                case IraqiDinar:
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus ,this.context.getString(R.string.IQD)));
                    break;
                case Euro:
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus ,this.context.getString(R.string.EUR)));
                    break;
                // A currency outside these cases writes no text, so priceView keeps what it
                // already showed.
                default:break;
            }
        }else {
            switch (globalParameters.getCurrency()){
                case IRR:
                    // Without the toman flag, IRR amounts are shown as stored and labelled with
                    // the rial string.
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus, this.context.getString(R.string.rial)));
                    break;
                case Dollar:
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus, this.context.getString(R.string.usd)));
                    break;
                case UAEDirham:
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus,this.context.getString(R.string.AED)));
                    break;
                case TurkeyLira:
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus ,this.context.getString(R.string.YTL)));
                    break;
                case IraqiDinar:
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus ,this.context.getString(R.string.IQD)));
                    break;
                case Euro:
                    holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s %s", decimalFormat.format(Math.abs(amount)), negative ? minus : plus,this.context.getString(R.string.EUR)));
                    break;
                default:break;
            }
        }
        // The colour follows the sign: red below zero, green for zero and above.
        holder.priceView.setTextColor(ContextCompat.getColor(this.context, negative? R.color.red: R.color.green));

        //payment time
        if(globalParameters.getLanguage().code.equals("fa")) {
            // The Persian calendar is used for the "fa" language code and the Gregorian one for
            // any other.
            holder.payTimeView.setText((dateTool.fromTimestamp(transactionObject.getPayTime(), MBDateTool.EDateCalendar.PERSIAN,false)).getDateTime());
        }else{
            holder.payTimeView.setText((dateTool.fromTimestamp(transactionObject.getPayTime(), MBDateTool.EDateCalendar.GREGORIAN,false)).getDateTime());
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binds only set text and colours.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder{

        private TextView idView;
        private TextView descView;
        private TextView priceView;
        private TextView payTimeView;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            // Theme colours come from Splash's static fields and are applied once, when the holder
            // is created, not on each bind.
            itemView.findViewById(R.id.activity_transaction_list_recycler_transaction_header1)
                    .setBackgroundColor(Splash.themeBackgroundColor);
            ((TextView)itemView.findViewById(R.id.activity_transaction_list_recycler_transaction_header1_order))
                    .setTextColor(Splash.themeTextColor);
            ((TextView)itemView.findViewById(R.id.activity_transaction_list_recycler_transaction_header1_reserve_time))
                    .setTextColor(Splash.themeTextColor);

            itemView.findViewById(R.id.activity_transaction_list_recycler_transaction_header2)
                    .setBackgroundColor(Splash.themeBackgroundColor);
            this.descView = ((TextView)itemView.findViewById(R.id.activity_transaction_list_recycler_desc));
            // The description row is hidden for every item.
            this.descView.setVisibility(View.GONE);


            idView = ((TextView)itemView.findViewById(R.id.activity_transaction_list_recycler_transaction_id));
            idView.setTextColor(Splash.themeTextColor);

            // priceView gets no theme colour here because onBindViewHolder colours it by sign.
            priceView = ((TextView)itemView.findViewById(R.id.activity_transaction_list_recycler_price));

            payTimeView = ((TextView)itemView.findViewById(R.id.activity_transaction_list_recycler_payment_time));
            payTimeView.setTextColor(Splash.themeTextColor);

        }
    }

}
