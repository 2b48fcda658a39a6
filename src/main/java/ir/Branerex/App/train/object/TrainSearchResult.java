/*
 * Gson fills this holder for a train leg. Its helpers turn raw values into display text: station
 * codes are looked up in Splash.trainStations, four-digit times get a colon, and the move date is
 * formatted in the chosen calendar. The lookups read the static Splash map when called, so names
 * appear as codes until that map is loaded.
 */
package ir.Branerex.App.train.object;

import com.google.gson.annotations.SerializedName;

import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.io.Serializable;

/**
 * One train leg as the server sends it in a search result and inside a train order. Stations are
 * station codes (the keys of Splash.trainStations), the company is a key of
 * Splash.trainCompanyNames, and the move date is a Unix timestamp in seconds.
 */
public class TrainSearchResult implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("train_number")
    private String trainNumber;

    /**
     * TrainFilterInfo.include looks this key up in its company map.
     */
    @SerializedName("company")
    private String company;

    /**
     * The company's reservation number; only a booked leg has one.
     */
    @SerializedName("company_number")
    private String companyNumber = "";

    @SerializedName("source")
    private String source;

    @SerializedName("destination")
    private String destination;

    @SerializedName("move_date")
    private long moveDate;

    /**
     * Times as plain digits, hours then minutes, e.g. "0830".
     */
    @SerializedName("depart")
    private String depart;

    /**
     * Same digit format as depart.
     */
    @SerializedName("arrive")
    private String arrive;

    /**
     * "SALON" or "WAGON", the names of TrainFilterInfo.EWagonType.
     */
    @SerializedName("wagon_type")
    private String wagonType;

    @SerializedName("wagon_name")
    private String wagonName;

    @SerializedName("remain")
    private int remain;

    @SerializedName("price")
    private long price;

    public String getId() {
        return id;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyNumber() {
        return companyNumber;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * The station names come from Splash.trainStations (the train_stations.json asset) by code;
     * an unknown code is shown as is.
     */
    public String getSourceName() {
        return stationName(source);
    }

    public String getDestinationName() {
        return stationName(destination);
    }

    public long getMoveDate() {
        return moveDate;
    }

    /**
     * false gives the plain digits, e.g. "0830"; true the display form "08:30".
     */
    public String getDepart(boolean display) {
        // TrainFilterInfo.include reads the plain form and divides it by 100 to get the hour.
        return display ? toDisplayTime(depart) : depart;
    }

    public String getArrive(boolean display) {
        return display ? toDisplayTime(arrive) : arrive;
    }

    public String getWagonType() {
        return wagonType;
    }

    public String getWagonName() {
        return wagonName;
    }

    public int getRemain() {
        return remain;
    }

    public long getPrice() {
        return price;
    }

    /**
     * The move date with its month name in the given calendar, e.g. "5 خرداد 1403".
     */
    public String getMoveFullDate(RangeDateAdapter.CalendarType calendarType) {
        // A new date tool on each call.
        MBDateTool tool = new MBDateTool();
        // Any calendar other than PERSIAN formats the date in Gregorian.
        MBDate date = tool.fromTimestamp(moveDate, calendarType == RangeDateAdapter.CalendarType.PERSIAN
                ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
        return date.getFullDate(tool, false, true, false);
    }

    private static String stationName(String code) {
        // A null map, before the stations are loaded, is treated like an unknown code.
        City station = Splash.trainStations == null ? null : Splash.trainStations.get(code);
        return station == null ? code : station.getTitle();
    }

    private static String toDisplayTime(String time) {
        // Needs at least two characters: the first two become the hour and the rest the minutes,
        // so "0830" gives "08:30".
        return time.substring(0, 2) + ":" + time.substring(2);
    }
}
