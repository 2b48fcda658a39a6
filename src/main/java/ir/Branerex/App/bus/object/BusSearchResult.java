/*
 * A mutable, Serializable copy of one search result, filled field by field through setters. Its
 * getters feed the filter checks and the list and booking screens. Two values are stored raw and
 * shaped on read: the departure day becomes a calendar date string through MBDateTool, and the
 * depart digits become hours and minutes. Some fields, such as source, destination, moveDate and
 * id, have setters only.
 */
package ir.Branerex.App.bus.object;

import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.io.Serializable;
import java.util.Locale;

/**
 * One bus of the search results, copied from a BusListObject, carried from the list to the
 * passenger, seat and provision screens.
 */
public class BusSearchResult implements Serializable {
    private String source;
    private String destination;
    private String sourceName;
    private String destinationName;
    private String sourceTerminalName;
    private String destinationTerminalName;
    private String companyName;
    private String companyCode;
    /**
     * Departure day, in seconds.
     */
    private long moveDate;
    /**
     * Departure time as plain digits, hours times 100 plus minutes, e.g. "830" or "1415".
     */
    private String depart;
    private int remain;
    private String busType;
    /**
     * Taken off the price of each seat: the booking screen charges (price - discount) times the
     * seat count, e.g. 500000 - 50000 for 2 seats gives 900000.
     */
    private long discount;
    private long price;
    private String id;
    /**
     * Separate from id; BusListObject keeps its bus id inside extras.
     */
    private String busId;

    public void setSource(String source) {
        this.source = source;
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

    public String getSourceTerminalName() {
        return sourceTerminalName;
    }

    public void setSourceTerminalName(String sourceTerminalName) {
        this.sourceTerminalName = sourceTerminalName;
    }

    public String getDestinationTerminalName() {
        return destinationTerminalName;
    }

    public void setDestinationTerminalName(String destinationTerminalName) {
        this.destinationTerminalName = destinationTerminalName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setMoveDate(long moveDate) {
        this.moveDate = moveDate;
    }

    /**
     * The departure day in the given calendar, e.g. "5 خرداد 1403" or "25 May 2024".
     */
    public String getMoveFullDate(RangeDateAdapter.CalendarType calendarType) {
        // A fresh tool on every call, also handed to getFullDate.
        MBDateTool tool = new MBDateTool();
        // Only PERSIAN selects the Persian calendar; any other type gives Gregorian.
        return tool.fromTimestamp(moveDate, calendarType == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true).getFullDate(tool, false, true, false);
    }

    /**
     * false gives the plain digits ("830"), true the display form ("08:30").
     */
    public String getDepart(boolean formatted) {
        if (!formatted)
            return depart;
        // A null or non-digit depart throws NumberFormatException here; the plain form above
        // returns it unchecked.
        int time = Integer.parseInt(depart);
        // Example: 1415 / 100 = 14 and 1415 % 100 = 15 give "14:15", and 5 gives "00:05";
        // Locale.ENGLISH keeps Latin digits whatever the device locale is.
        return String.format(Locale.ENGLISH, "%02d:%02d", time / 100, time % 100);
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public long getDiscount() {
        return discount;
    }

    public void setDiscount(long discount) {
        this.discount = discount;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }
}
