/*
 * Holds a hotel booking's cancellation policy, read by Gson from "info" text lines and "ratios"
 * entries, and turns it into a readable cancellation message. Each ratio entry pairs a day count
 * before check-in with a penalty fraction of the price. getCancelStatusMessage counts the days
 * left until check-in and walks the entries in list order. For each entry whose day count is still
 * ahead, it adds one line with that date and the penalty of the previously reached entry. The
 * currency from GlobalParametersManager decides whether amounts show decimals.
 */
package ir.Branerex.App.hotel.object;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class HotelProvisionPoliciesObject implements Serializable
{
    @Expose
    @SerializedName("info")
    private List<String> info = null;
    @Expose
    @SerializedName("ratios")
    private List<Ratios> ratios ;

    public List<String> getInfo ( )
    {
        return info;
    }

    public List<Ratios> getRatios ( )
    {
        return ratios;
    }

    public void setInfo ( List<String> info )
    {
        this.info = info;
    }

    public void setRatios ( List<Ratios> ratios )
    {
        this.ratios = ratios;
    }


    /**
     * One policy step: from daysRemaining days before check-in, cancelling costs ratio times the
     * price paid, so 0 means free and 1 means the full amount.
     */
    public class Ratios implements Serializable
    {
        @Expose
        @SerializedName("days_remaining")
        private int daysRemaining ;
        @Expose
        @SerializedName("ratio")
        private float ratio ;

        public int getDaysRemaining ( )
        {
            return daysRemaining;
        }

        public float getRatio ( )
        {
            return ratio;
        }

        public void setDaysRemaining ( int daysRemaining )
        {
            this.daysRemaining = daysRemaining;
        }

        public void setRatio ( float ratio )
        {
            this.ratio = ratio;
        }
    }


    /**
     * Returns "" when ratios is null, the not-cancellable text when no entry is reached, and
     * otherwise one line per reached entry plus a closing line. Example: check-in 10 days away,
     * ratios [{7, 0.3}, {2, 1.0}] and price 1000. The 7-day entry gives a no-penalty line for
     * check-in minus 7 days, then 0.3 is carried forward. The 2-day entry gives a 300 penalty line
     * for check-in minus 2 days, then 1.0 is carried forward. Because 1.0 is not below 1, the
     * message ends with the not-refundable text.
     */
    public String getCancelStatusMessage ( Context context , RangeDateAdapter.CalendarType calendarType , long checkInDateTimeStamp , float willPayPrice )
    {
        if ( ratios == null )
            return "" ;
        MBDateTool mbDateTool = new MBDateTool () ;
        // The day count is measured from the timestamp of getTodayAt(6, 0), not from the current
        // time, and is compared against each entry's daysRemaining.
        int dayCountDate = mbDateTool.getDaysBetween ( mbDateTool.toTimestamp ( mbDateTool.getTodayAt ( 6 , 0 ) ) , checkInDateTimeStamp ) ;
        DecimalFormat format;
        // The instance is created and discarded right before the static getCurrency call reads the
        // currency.
        new GlobalParametersManager ( context ) ;
        // IRR amounts are shown as whole numbers and other currencies with up to two decimals. US
        // symbols keep comma grouping and dot decimals whatever the device locale is. For example,
        // 1234567.5 prints as "1,234,568" for IRR and as "1,234,567.5" otherwise.
        if ( GlobalParametersManager.getCurrency ( ).code.equals( "IRR") )
            format = new DecimalFormat( "#,###,###" , DecimalFormatSymbols.getInstance ( Locale.US ) ) ;
        else
            format = new DecimalFormat( "#,###,###.##" , DecimalFormatSymbols.getInstance ( Locale.US ) ) ;
        String message = "" ;
        // Holds the ratio of the last reached entry. It starts at 0, so the first line always
        // reads as penalty-free.
        float nextCancelRatio = 0 ;
        // Each line covers the period before a policy's date, using the ratio of the previous policy
        for ( int i = 0 ; i < ratios.size ( ) ; i++ )
        {
            float cancelRatio = ( ratios.get( i ) ).ratio ;
            int daysRemaining = ( ratios.get( i ) ).daysRemaining ;
            // Entries needing more days than remain are skipped, since their date is already
            // behind today.
            if ( dayCountDate >= daysRemaining )
            {
                String date ;
                // The date is check-in minus daysRemaining, written in the calendar the user
                // chose.
                if ( calendarType == RangeDateAdapter.CalendarType.PERSIAN )
                {
                    date = mbDateTool.addDays (
                            mbDateTool.fromTimestamp (
                                    checkInDateTimeStamp ,
                                    MBDateTool.EDateCalendar.PERSIAN ,
                                    true
                            ) ,
                            -daysRemaining
                    ) .getDate() ;
                }
                else
                {
                    date = mbDateTool.addDays (
                            mbDateTool.fromTimestamp (
                                    checkInDateTimeStamp ,
                                    MBDateTool.EDateCalendar.GREGORIAN ,
                                    true
                            ) ,
                            -daysRemaining
                    ) .getDate() ;
                }
                // The penalty uses the ratio carried from the previous reached entry, because this
                // line covers the period before this entry's date.
                String price = format.format( nextCancelRatio * willPayPrice ) ;
                if ( nextCancelRatio == 0 )
                    message += context.getString( R.string.before_date_no_penalty , date ) + "\r\n" ;
                else
                    message += context.getString( R.string.before_date_penalty , date , price ) + "\r\n" ;
                // From this entry's date onward its own ratio applies, which the next line or the
                // closing line uses.
                nextCancelRatio = cancelRatio ;
            }
        }
        // An empty message means no entry was reached, including an empty ratios list. Otherwise
        // the carried ratio decides whether the last period has a partial penalty or no refund.
        if ( TextUtils.isEmpty( message ) )
            return context.getString( R.string.not_cancellable_not_refundable ) ;
        else
            if ( nextCancelRatio < 1 )
                return message + context.getString( R.string.after_date_penalty , format.format( nextCancelRatio * willPayPrice ) ) ;
            else
                return message + context.getString( R.string.after_date_not_refundable ) ;
    }

}
