/*
 * Carries the tour search form: source and destination ids and names, a scope, a calendar type and
 * three timestamps for check-in, check-out and departure. Setting check-in or check-out recomputes
 * the night count through MBDateTool. getJsonString builds the search request body from the ids
 * and the check-in/check-out range. The two date-range methods format the stored stamps in the
 * Persian or Gregorian calendar chosen by mCalendarType.
 */
package ir.Branerex.App.tour.object;

import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TourSearchInfo implements Serializable {
    /**
     * Defaults to Persian, so dates use that calendar until setCalendarType is called.
     */
    private RangeDateAdapter.CalendarType mCalendarType = RangeDateAdapter.CalendarType.PERSIAN;
    private int sourceId;
    private int destinationId;
    private String sourceName;
    private String destinationName;

    private Types.ScopeType mScope;
    /**
     * Derived by updateNights from the check-in and check-out stamps; it has no setter.
     */
    private int nNights = 0;

    /**
     * Each stamp is 0 until set, and the date methods then convert stamp 0.
     */
    private long mCheckOutDateTimeStamp = 0;
    private long mCheckInDateTimeStamp = 0;
    private long mDepartDateTimeStamp = 0;

    // Recomputes the number of nights between check-in and check-out
    private void updateNights() {
        MBDateTool mbDateTool = new MBDateTool();
        // Called from both setters, so after setting only check-in the count is measured against
        // the current check-out, which is 0 until set.
        nNights = mbDateTool.getDaysBetween(mCheckInDateTimeStamp, mCheckOutDateTimeStamp);
    }

    public RangeDateAdapter.CalendarType getCalendarType() {
        return mCalendarType;
    }

    public long getCheckInDateTimeStamp() {
        return mCheckInDateTimeStamp;
    }

    public long getCheckOutDateTimeStamp() {
        return mCheckOutDateTimeStamp;
    }

    public long getDepartDateTimeStamp() {
        return mDepartDateTimeStamp;
    }

    public void setDepartDateTimeStamp(long departDateTimeStamp) {
        mDepartDateTimeStamp = departDateTimeStamp;
    }

    public int getDestinationId() {
        return destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getJsonString() {
        try {
            JSONObject object = new JSONObject();
            // The departure, the check-in day, goes under the key "data"; the check-in and
            // check-out stamps are the range the tours leave in.
            object.put("data", getCheckInDateTimeStamp());
            object.put("startDate", getCheckInDateTimeStamp());
            object.put("endDate", getCheckOutDateTimeStamp());
            // JSONObject.put removes the key when the value is null, so the output has no "scope"
            // key and mScope is never sent.
            object.put("scope", null);
            object.put("sourceCityId", getSourceId());
            object.put("destinationCityId", getDestinationId());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the stack trace is printed and null is returned, so callers must
            // handle null.
            return null;
        }
    }

    public Types.ScopeType getScope() {
        return mScope;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setCalendarType(RangeDateAdapter.CalendarType calendarType) {
        mCalendarType = calendarType;
    }

    public void setCheckInDateTimeStamp(long dateTimeStamp) {
        mCheckInDateTimeStamp = dateTimeStamp;
        updateNights();
    }

    public void setCheckOutDateTimeStamp(long dateTimeStamp) {
        mCheckOutDateTimeStamp = dateTimeStamp;
        updateNights();
    }

    public void setDestinationId(int destinationId) {
        this.destinationId = destinationId;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public void setScope(Types.ScopeType scope) {
        mScope = scope;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDateRange(MBDateTool mbDateTool) {
        boolean isPersian = getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
        // Uses only the departure stamp, not check-in or check-out, and returns just the date part
        // of the converted MBDate.
        MBDate mbDate = mbDateTool.fromTimestamp(getDepartDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);

        return mbDate.getDate();
    }

    public String getDateRangeString(MBDateTool mbDateTool) {
        MBDateTool dateTool = new MBDateTool();
        boolean isPersian = mCalendarType == RangeDateAdapter.CalendarType.PERSIAN;
        // Both ends are converted in the same calendar, picked from mCalendarType.
        MBDate from = dateTool.fromTimestamp(mCheckInDateTimeStamp, isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
        MBDate to = dateTool.fromTimestamp(mCheckOutDateTimeStamp, isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);

        // Month then day, each zero-padded, with no year: check-in month 3 day 5 and check-out
        // month 3 day 9 give "03/05 - 03/09".
        return String.format(Locale.ENGLISH, "%02d/%02d - %02d/%02d",
                from.getMonth(), from.getDay(), to.getMonth(), to.getDay());
    }
}
