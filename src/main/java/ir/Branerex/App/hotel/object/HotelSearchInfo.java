/*
 * Carries a hotel search's criteria: scope, destination name, id and country, coordinates,
 * check-in and check-out timestamps, calendar type and rooms. The night count is derived: setting
 * either timestamp recomputes it from the two current values through MBDateTool, so it is only
 * meaningful once both are set. getDateRangeString renders the dates as month/day pairs in the
 * chosen calendar. loadSearchInfoToView writes the destination, dates, guest, room and night
 * totals into a summary view using the theme text color.
 */
package ir.Branerex.App.hotel.object;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.io.Serializable;
import java.util.Locale;

public class HotelSearchInfo
        implements Serializable
{
    private Types.ScopeType mScope ;
    private float mLng , mLat ;
    private String mDestinationName , mDestinationId , mDestinationCountryName ;
    /**
     * Both timestamps start at 0 and are fed to MBDateTool for both the night count and the date
     * strings.
     */
    private long mCheckInDateTimeStamp , mCheckOutDateTimeStamp ;
    /**
     * Derived value, written only by updateNights; it is never set directly from outside.
     */
    private int nNights ;
    private HotelRoomManager mHotelRoomManager;
    private RangeDateAdapter.CalendarType mCalendarType ;

    /**
     * Defaults to the Persian calendar, empty destination strings, zero dates and coordinates, and
     * a room manager holding one default room.
     */
    public HotelSearchInfo ( Types.ScopeType scope )
    {
        setScope ( scope );
        mCalendarType = RangeDateAdapter.CalendarType.PERSIAN ;
        mDestinationName = "" ;
        mDestinationId = "" ;
        mDestinationCountryName = "" ;
        nNights = 0 ;
        mCheckInDateTimeStamp = mCheckOutDateTimeStamp = 0 ;
        mLng = mLat = 0 ;
        mHotelRoomManager = new HotelRoomManager();
    }

    /**
     * Called after either timestamp changes; if only check-in is set, the count is taken against a
     * check-out of 0.
     */
    private void updateNights()
    {
        nNights = new MBDateTool().getDaysBetween ( getCheckInDateTimeStamp () , getCheckOutDateTimeStamp() ) ;
    }

    public RangeDateAdapter.CalendarType getCalendarType ( )
    {
        return mCalendarType;
    }

    public long getCheckInDateTimeStamp ( )
    {
        return mCheckInDateTimeStamp;
    }

    public long getCheckOutDateTimeStamp ( )
    {
        return mCheckOutDateTimeStamp;
    }

    /**
     * Formats month and day only, with no year; for example, 3/5 to 3/8 gives "03/05 - 03/08".
     * Locale.ENGLISH keeps the digits Western whatever the device locale is.
     */
    public String getDateRangeString()
    {
        MBDateTool dateTool = new MBDateTool();
        boolean isPersian = getCalendarType () == RangeDateAdapter.CalendarType.PERSIAN ;
        MBDate startDate = dateTool.fromTimestamp ( getCheckInDateTimeStamp () , isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN , true ) ;
        MBDate endDate = dateTool.fromTimestamp ( getCheckOutDateTimeStamp () , isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN , true ) ;

        return String.format ( Locale.ENGLISH , "%02d/%02d - %02d/%02d" , startDate.getMonth() , startDate.getDay () , endDate.getMonth() , endDate.getDay () ) ;
    }

    public String getDestinationCountryName ( )
    {
        return mDestinationCountryName;
    }

    public String getDestinationId ( )
    {
        return mDestinationId ;
    }

    public String getDestinationName ( )
    {
        return mDestinationName;
    }

    public HotelRoomManager getHotelRoomManager ( )
    {
        return mHotelRoomManager;
    }

    public float getLat ( )
    {
        return mLat;
    }

    public float getLng ( )
    {
        return mLng;
    }

    public Types.ScopeType getScope ( )
    {
        return mScope;
    }

    public int getnNights ( )
    {
        return nNights;
    }

    /**
     * Expects the view to contain title, subtitle, date, passengers, rooms and nights views plus
     * three icon views. The date and count views are cast to MyTextTextView, so any other view
     * type there throws ClassCastException.
     */
    public void loadSearchInfoToView(View rootView)
    {
        TextView tvTitle = ( TextView ) rootView . findViewById( R.id.title) ;
        tvTitle . setTextColor( Splash.themeTextColor ) ;
        tvTitle.setText( getDestinationName() ) ;
        TextView tvSubTitle = ( TextView ) rootView . findViewById( R.id.subtitle) ;
        tvSubTitle . setTextColor( Splash.themeTextColor ) ;
        tvSubTitle.setText( String.format( Locale.ENGLISH , "(%s)" , getDestinationCountryName() ) ) ;
        // The subtitle is hidden when the country name is null or empty, so a bare "()" never
        // shows.
        tvSubTitle.setVisibility( TextUtils.isEmpty( getDestinationCountryName() ) ? View.GONE : View.VISIBLE ) ;
        TextView tvDate = ( MyTextTextView ) rootView . findViewById( R.id.date) ;
        tvDate . setTextColor( Splash.themeTextColor ) ;
        tvDate.setText( getDateRangeString() ) ;
        TextView tvPassengers = ( MyTextTextView ) rootView . findViewById( R.id.passengers) ;
        tvPassengers . setTextColor( Splash.themeTextColor ) ;
        // Shows the sum of adults and children across all rooms, not the number of rooms.
        tvPassengers.setText( String.valueOf( getHotelRoomManager().getOverallGuestsCount() ) ) ;
        TextView tvRooms = ( MyTextTextView ) rootView . findViewById( R.id.rooms) ;
        tvRooms . setTextColor( Splash.themeTextColor ) ;
        tvRooms.setText( String.valueOf( getHotelRoomManager().getRooms().size () ) ) ;
        TextView tvNights = ( MyTextTextView ) rootView . findViewById( R.id.nights) ;
        tvNights . setTextColor( Splash.themeTextColor ) ;
        tvNights. setText( String.valueOf( getnNights() ) ) ;
        TextView icPassengers = ( TextView ) rootView.findViewById( R.id.passengers_icon ) ;
        icPassengers.setTextColor( Splash.themeTextColor ) ;
        TextView icRooms = ( TextView ) rootView.findViewById( R.id.rooms_icon ) ;
        icRooms.setTextColor( Splash.themeTextColor ) ;
        TextView icNights = ( TextView ) rootView.findViewById( R.id.nights_icon ) ;
        icNights.setTextColor( Splash.themeTextColor ) ;
    }

    public void setCalendarType ( RangeDateAdapter.CalendarType calendarType )
    {
        mCalendarType = calendarType;
    }

    /**
     * Recomputes nNights immediately, so the displayed night count follows every date change.
     */
    public void setCheckInDateTimeStamp ( long checkInDateTimeStamp )
    {
        mCheckInDateTimeStamp = checkInDateTimeStamp;
        updateNights();
    }

    public void setCheckOutDateTimeStamp ( long checkOutDateTimeStamp )
    {
        mCheckOutDateTimeStamp = checkOutDateTimeStamp;
        updateNights();
    }

    public void setDestinationCountryName ( String destinationCountryName )
    {
        mDestinationCountryName = destinationCountryName;
    }

    public void setDestinationId ( String destinationId )
    {
        mDestinationId = destinationId;
    }

    public void setDestinationName ( String destinationName )
    {
        mDestinationName = destinationName;
    }

    /**
     * getHotelRoomManager returns this same object, so room edits made through it change this
     * search directly.
     */
    public void setHotelRoomManager ( HotelRoomManager hotelRoomManager )
    {
        mHotelRoomManager = hotelRoomManager;
    }

    public void setLat ( float lat )
    {
        mLat = lat;
    }

    public void setLng ( float lng )
    {
        mLng = lng;
    }

    public void setScope ( Types.ScopeType scope )
    {
        mScope = scope;
    }
}
