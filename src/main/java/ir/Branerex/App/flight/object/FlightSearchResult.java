/*
 * A mutable bean for one leg, filled field by field and carried inside FlightSearchResultTwoWay as
 * a Serializable extra. The time getters return the stored "HHmm" text as it is, or pass it
 * through formatTime for display. getFlightFullDate turns the stored timestamp into user text with
 * MBDateTool, and getClassTypePersianString does the same for the class code through
 * FlightSearchInfo.FlightClass. The three fees are per passenger; FlightPassengerList multiplies
 * them by the search's counts.
 */
package ir.Branerex.App.flight.object;

import android.content.Context;

import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One bookable flight leg in one class, built by FlightsList from a search answer. Fees are in
 * the search currency, times are "HHmm" and flightDate is the day of the flight in seconds.
 */
public class FlightSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * How the seats are sold. toString() is the server's "provider_type" value.
     */
    public enum EProviderType {
        /**
         * Each constant carries its lower-case server text. On the flight card, CHARTER shows the
         * charter label and anything else, null included, shows the systemic label.
         */
        CHARTER("charter"), SYSTEMIC("system");

        private final String value;

        EProviderType(String value) {
            this.value = value;
        }

        /**
         * The type of a server value, ignoring case, or null when the value is unknown or null.
         */
        public static EProviderType asEnumValue(String value) {
            // Uses equalsIgnoreCase, so "System" and "SYSTEM" both give SYSTEMIC. "systemic" gives
            // null because the stored text is "system".
            for (EProviderType type : values())
                if (type.value.equalsIgnoreCase(value))
                    return type;
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private String source;
    private String destination;
    private String sourceName;
    private String destinationName;
    private String flightNum;
    private String airlineCode;
    private String airlineName;
    /**
     * Both times default to "0000", so a leg whose times were never set yields "0000" raw and
     * "00:00" formatted. For arrives, "0000" is also what the flight card treats as an unknown
     * arrival.
     */
    private String departs = "0000";
    private String arrives = "0000";
    private long flightDate;
    private String flightClass;
    /**
     * Defaults to "" so getStatus returns an empty string, not null, until a status is set.
     */
    private String status = "";
    private double fee;
    private double childFee;
    private double infantFee;
    private int remain;
    private int own;
    private EProviderType providerType;
    /**
     * Defaults to "" for legs whose seller code is never set.
     */
    private String agencyCode = "";
    /**
     * The server's id of this flight on its day and class, sent to provision and booking.
     */
    private String flightId;
    /**
     * Kept apart from the connection list. That list starts empty rather than null, so
     * getConnection can be iterated before any setConnection call.
     */
    private boolean hasConnection;
    private List<FlightListConnection> connection = new ArrayList<>();

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getFlightNum() {
        return flightNum;
    }

    public void setFlightNum(String flightNum) {
        this.flightNum = flightNum;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

    /**
     * The raw "HHmm" departure time, or "HH:mm" when formatted.
     */
    public String getDeparts(boolean formatted) {
        return formatted ? formatTime(departs) : departs;
    }

    public void setDeparts(String departs) {
        this.departs = departs;
    }

    /**
     * The raw "HHmm" arrival time ("0000" = not known), or "HH:mm" when formatted.
     */
    public String getArrives(boolean formatted) {
        return formatted ? formatTime(arrives) : arrives;
    }

    public void setArrives(String arrives) {
        this.arrives = arrives;
    }

    public long getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(long flightDate) {
        this.flightDate = flightDate;
    }

    /**
     * The flight day as a full date in the given calendar.
     */
    public String getFlightFullDate(RangeDateAdapter.CalendarType calendarType) {
        // Builds a new MBDateTool per call and picks the Persian calendar only for PERSIAN. It
        // then formats the stored second timestamp through convertDate and getFullDate, with the
        // same getFullDate flags that FlightSearchInfo.getDateRange uses.
        MBDateTool tool = new MBDateTool();
        return tool.convertDate(flightDate, calendarType == RangeDateAdapter.CalendarType.PERSIAN ?
                MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true)
                .getFullDate(tool, false, true, false);
    }

    /**
     * The server's class code, e.g. "Y".
     */
    public String getFlightClass() {
        return flightClass;
    }

    public void setFlightClass(String flightClass) {
        this.flightClass = flightClass;
    }

    /**
     * The class name shown to the user; an unknown class code is shown as it is.
     */
    public String getClassTypePersianString(Context context) {
        // Looks the stored code up with getEnumByCode. "C" resolves to the business-class title,
        // while a code such as "W" has no constant and is returned as stored; a null code comes
        // back as null.
        FlightSearchInfo.FlightClass type = FlightSearchInfo.FlightClass.getEnumByCode(flightClass);
        return type == null ? flightClass : context.getString(type.getTitleRes());
    }

    /**
     * The seat status letters; "C" or "X" mark a cancelled flight.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getChildFee() {
        return childFee;
    }

    public void setChildFee(double childFee) {
        this.childFee = childFee;
    }

    public double getInfantFee() {
        return infantFee;
    }

    public void setInfantFee(double infantFee) {
        this.infantFee = infantFee;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    /**
     * 1 when the flight is the agency's own, else 0.
     */
    public int isOwn() {
        return own;
    }

    public void setOwn(int own) {
        this.own = own;
    }

    public EProviderType getProviderType() {
        return providerType;
    }

    public void setProviderType(EProviderType providerType) {
        this.providerType = providerType;
    }

    /**
     * The seller of a charter flight as "KEY_CODE".
     */
    public String getAgencyCode() {
        return agencyCode;
    }

    public void setAgencyCode(String agencyCode) {
        this.agencyCode = agencyCode;
    }

    public String getFlightId() {
        return flightId;
    }

    public void setFlightId(String flightId) {
        this.flightId = flightId;
    }

    public boolean hasConnection() {
        return hasConnection;
    }

    public void setHasConnection(boolean hasConnection) {
        this.hasConnection = hasConnection;
    }

    public List<FlightListConnection> getConnection() {
        return connection;
    }

    public void setConnection(List<FlightListConnection> connection) {
        this.connection = connection;
    }

    /**
     * Puts a colon after the two hour digits, so "0930" becomes "09:30".
     */
    private static String formatTime(String time) {
        // Null or shorter text is returned unchanged, so "930" stays "930". Longer text keeps only
        // its first four characters, so "093015" becomes "09:30".
        if (time == null || time.length() < 4)
            return time;
        return time.substring(0, 2) + ":" + time.substring(2, 4);
    }
}
