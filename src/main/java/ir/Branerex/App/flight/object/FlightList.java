package ir.Branerex.App.flight.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one flights/search answer entry: a flight with its classes and legs, and for a
 * round trip the matching return flight.
 */
public class FlightList {

    @Expose
    @SerializedName("source")
    private String source;

    @Expose
    @SerializedName("destination")
    private String destination;

    @Expose
    @SerializedName("departs")
    private String departs = "";

    @Expose
    @SerializedName("arrives")
    private String arrives = "";

    @Expose
    @SerializedName("flight_num")
    private String flightNum = "";

    @Expose
    @SerializedName("airline")
    private String airline = "";

    /**
     * The day of the flight, in seconds.
     */
    @Expose
    @SerializedName("flight_date")
    private long flightDate;

    @Expose
    @SerializedName("provider_type")
    private String providerType;

    @Expose
    @SerializedName("agency_code")
    private String agencyCode = "";

    @Expose
    @SerializedName("is_own")
    private int isOwn;

    @Expose
    @SerializedName("has_connection")
    private boolean hasConnection;

    @Expose
    @SerializedName("connections")
    private List<FlightListConnection> connections = new ArrayList<>();

    @Expose
    @SerializedName("classes")
    private List<FlightListClass> classes = new ArrayList<>();

    @Expose
    @SerializedName("extras")
    private FlightListExtras extras;

    /**
     * Null for a one-way search.
     */
    @Expose
    @SerializedName("return_flight")
    private FlightList returnFlight;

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

    public String getProviderType() {
        return providerType;
    }

    public String getAgencyCode() {
        return agencyCode;
    }

    public int getIsOwn() {
        return isOwn;
    }

    public boolean getHasConnection() {
        return hasConnection;
    }

    public List<FlightListConnection> getConnections() {
        return connections;
    }

    public List<FlightListClass> getClasses() {
        return classes;
    }

    public FlightListExtras getExtras() {
        return extras;
    }

    public FlightList getReturnFlight() {
        return returnFlight;
    }
}
