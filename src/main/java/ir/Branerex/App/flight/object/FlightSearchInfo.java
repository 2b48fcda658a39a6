/*
 * Collects the choices of a flight search form and travels as a Serializable extra, so every later
 * screen reads the same cities, dates, passenger counts, calendar and class. The scope is fixed at
 * construction and decides isForeign. isForeign in turn switches the passenger cards to passport
 * documents and adds the passport expiry check. FlightClass keeps, in one place, the dialog's row
 * value, the server's class code and the title resource. getDateRange turns the stored second
 * timestamps into text in the chosen calendar.
 */
package ir.Branerex.App.flight.object;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.io.Serializable;

/**
 * What the user asked for in a flight search form. It travels as the "searchInfo" extra from the
 * form to the result list, the passenger list and the booking screen. Timestamps are seconds, and
 * 0 means the date is not picked.
 */
public class FlightSearchInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization match the class when the intent extra is
     * read back on the receiving screen.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The flight classes in the row order of FlightClassDialog, valued from 1. code is the class
     * code the server uses.
     */
    public enum FlightClass {
        ECONOMY(1, "Y", R.string.economic),
        BUSINESS(2, "C", R.string.business_class),
        FIRST(3, "F", R.string.first_class);

        final int value;
        final String code;
        final int titleRes;

        FlightClass(int value, String code, int titleRes) {
            this.value = value;
            this.code = code;
            this.titleRes = titleRes;
        }

        /**
         * An unknown value gives the default class, economy.
         */
        public static FlightClass getEnumByValue(int value) {
            // Linear search over the three constants: 2 gives BUSINESS, while 0 or 4 match nothing
            // and fall through to ECONOMY.
            for (FlightClass flightClass : values())
                if (flightClass.value == value)
                    return flightClass;
            return ECONOMY;
        }

        /**
         * The class of a server class code, or null when the code is unknown.
         */
        public static FlightClass getEnumByCode(String code) {
            // The comparison is called on the constant's code, so a null argument returns null
            // instead of throwing. Matching is case-sensitive, so "y" is not economy.
            for (FlightClass flightClass : values())
                if (flightClass.code.equals(code))
                    return flightClass;
            return null;
        }

        public String getCode() {
            return code;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Final and set only by the constructor; isForeign is its only reader here.
     */
    private final Types.ScopeType scope;
    /**
     * The raw "jsonParam" of the offer the form was opened with, if any.
     */
    private String json;
    private City sourceCity;
    private City destinationCity;
    /**
     * Stays 0 until a depart date is picked. getDateRange formats whatever is stored, so a date
     * should be set before it is called.
     */
    private long departDateTimeStamp = 0;
    /**
     * Read by getDateRange only when twoWay is true, so a one-way search may leave it at 0.
     */
    private long returnDateTimeStamp = 0;
    /**
     * Starts at one adult with no children or infants. FlightPassengerList makes one card per
     * counted person and reads the first card, so the counts must add up to at least one.
     */
    private int nAdults = 1;
    private int nChilds = 0;
    private int nInfants = 0;
    /**
     * Defaults to the Persian calendar. This value chooses the calendar for the date text here and
     * for FlightSearchResult.getFlightFullDate.
     */
    private RangeDateAdapter.CalendarType calendarType = RangeDateAdapter.CalendarType.PERSIAN;
    private FlightClass flightClass = FlightClass.ECONOMY;
    /**
     * While false, the return timestamp is ignored by getDateRange.
     */
    private boolean twoWay = false;

    public FlightSearchInfo(Types.ScopeType scope) {
        this.scope = scope;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public City getSourceCity() {
        return sourceCity;
    }

    public void setSourceCity(City sourceCity) {
        this.sourceCity = sourceCity;
    }

    public City getDestinationCity() {
        return destinationCity;
    }

    public void setDestinationCity(City destinationCity) {
        this.destinationCity = destinationCity;
    }

    public long getDepartDateTimeStamp() {
        return departDateTimeStamp;
    }

    public void setDepartDateTimeStamp(long departDateTimeStamp) {
        this.departDateTimeStamp = departDateTimeStamp;
    }

    public long getReturnDateTimeStamp() {
        return returnDateTimeStamp;
    }

    public void setReturnDateTimeStamp(long returnDateTimeStamp) {
        this.returnDateTimeStamp = returnDateTimeStamp;
    }

    public int getnAdults() {
        return nAdults;
    }

    public void setnAdults(int nAdults) {
        this.nAdults = nAdults;
    }

    public int getnChilds() {
        return nChilds;
    }

    public void setnChilds(int nChilds) {
        this.nChilds = nChilds;
    }

    public int getnInfants() {
        return nInfants;
    }

    public void setnInfants(int nInfants) {
        this.nInfants = nInfants;
    }

    public RangeDateAdapter.CalendarType getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(RangeDateAdapter.CalendarType calendarType) {
        this.calendarType = calendarType;
    }

    public FlightClass getFlightClass() {
        return flightClass;
    }

    public void setFlightClass(FlightClass flightClass) {
        this.flightClass = flightClass;
    }

    public boolean isTwoWay() {
        return twoWay;
    }

    public void setTwoWay(boolean twoWay) {
        this.twoWay = twoWay;
    }

    /**
     * Every scope other than INTERNATIONAL counts as domestic.
     */
    public boolean isForeign() {
        return scope == Types.ScopeType.INTERNATIONAL;
    }

    /**
     * The depart date, and for a round trip " - " and the return date, in the search's calendar,
     * e.g. "5 خرداد 1403 - 12 خرداد 1403".
     */
    public String getDateRange(MBDateTool tool) {
        // Only PERSIAN maps to the Persian calendar; any other CalendarType falls back to
        // Gregorian.
        MBDateTool.EDateCalendar calendar = calendarType == RangeDateAdapter.CalendarType.PERSIAN ?
                MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN;
        String range = tool.fromTimestamp(departDateTimeStamp, calendar, true).getFullDate(tool, false, true, false);
        // A one-way search yields only the depart date, with no separator.
        if (twoWay)
            range += " - " + tool.fromTimestamp(returnDateTimeStamp, calendar, true).getFullDate(tool, false, true, false);
        return range;
    }
}
