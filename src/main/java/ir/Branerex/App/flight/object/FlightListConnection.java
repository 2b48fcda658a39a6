/*
 * Read-only Gson model of one leg; ConnectionListAdapter combines each time with its day timestamp
 * to get durations. It is Serializable, so it can be written into Intents and other Serializable
 * objects.
 */
package ir.Branerex.App.flight.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one leg of a flight with stops. Times are "HHmm" on the days of the two
 * timestamps (seconds), so a leg may land on the next day.
 */
public class FlightListConnection implements Serializable {

    @Expose
    @SerializedName("source")
    private String source;

    @Expose
    @SerializedName("destination")
    private String destination;

    @Expose
    @SerializedName("departs")
    private String departs;

    @Expose
    @SerializedName("arrives")
    private String arrives;

    @Expose
    @SerializedName("flight_num")
    private String flightNum;

    @Expose
    @SerializedName("airline")
    private String airline;

    @Expose
    @SerializedName("flight_date")
    private long flightDate;

    @Expose
    @SerializedName("arrive_date")
    private long arriveDate;

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getDeparts() {
        return departs;
    }

    public String getArrives() {
        return arrives;
    }

    public String getFlightNum() {
        return flightNum;
    }

    public String getAirline() {
        return airline;
    }

    public long getFlightDate() {
        return flightDate;
    }

    public long getArriveDate() {
        return arriveDate;
    }
}
