/*
 * Collects the choices of the search form through setters, then turns them into the request body
 * and the date line shown to the user. It is Serializable, so the whole form can travel in an
 * Intent to later screens, which read it back for display. Both date texts come from the one
 * stored timestamp.
 */
package ir.Branerex.App.bus.object;

import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bus search criteria: source and destination cities, the departure date, the passenger count and
 * the calendar used to show dates. Ids and the timestamp are 0 until chosen.
 */
public class BusSearchInfo implements Serializable {
    /**
     * Persian until set; it decides only how dates are shown, never what is sent.
     */
    private RangeDateAdapter.CalendarType mCalendarType = RangeDateAdapter.CalendarType.PERSIAN;
    private int sourceId;
    private int destinationId;
    private String mSourceName;
    private String mDestinationName;
    /**
     * Starts at 1, so a form sent without touching the count asks for one passenger.
     */
    private int passengersCount = 1;
    private long mDepartDateTimeStamp = 0;

    public RangeDateAdapter.CalendarType getCalendarType() {
        return mCalendarType;
    }

    public void setCalendarType(RangeDateAdapter.CalendarType calendarType) {
        mCalendarType = calendarType;
    }

    public long getDepartDateTimeStamp() {
        return mDepartDateTimeStamp;
    }

    public void setDepartDateTimeStamp(long departDateTimeStamp) {
        mDepartDateTimeStamp = departDateTimeStamp;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(int destinationId) {
        this.destinationId = destinationId;
    }

    public String getmSourceName() {
        return mSourceName;
    }

    public void setmSourceName(String sourceName) {
        mSourceName = sourceName;
    }

    public String getmDestinationName() {
        return mDestinationName;
    }

    public void setmDestinationName(String destinationName) {
        mDestinationName = destinationName;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public void setPassengersCount(int passengersCount) {
        this.passengersCount = passengersCount;
    }

    /**
     * The departure date only, in the selected calendar, e.g. "1403/03/05".
     */
    public String getDateRange(MBDateTool mbDateTool) {
        boolean isPersian = getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
        // Only PERSIAN selects the Persian calendar; any other type falls to Gregorian.
        MBDate mbDate = mbDateTool.fromTimestamp(getDepartDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
        return mbDate.getDate();
    }

    /**
     * The search request body: {"source":id,"destination":id,"date":"yyyy-MM-dd","passengers":n}.
     * The date text is always Gregorian, whatever calendar is shown.
     */
    public String getJsonString() {
        // On JSONException it prints the trace and returns null, so a caller gets no body rather
        // than a partial one.
        try {
            JSONObject object = new JSONObject();
            object.put("source", getSourceId());
            object.put("destination", getDestinationId());
            // Builds a fresh MBDateTool on every call; unlike getDateRange, no tool is passed in.
            object.put("date", new MBDateTool().formatTimestamp(getDepartDateTimeStamp(), MBDateTool.EDateCalendar.GREGORIAN, true));
            object.put("passengers", getPassengersCount());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
