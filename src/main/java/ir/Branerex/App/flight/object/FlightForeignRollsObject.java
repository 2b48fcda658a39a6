/*
 * Read-only Gson model: its fields are filled from the JSON keys named in @SerializedName and are
 * exposed only through getters.
 */
package ir.Branerex.App.flight.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one flights/rules entry: the fare rules of one airline on one route.
 */
public class FlightForeignRollsObject {

    @Expose
    @SerializedName("source")
    private String source;

    @Expose
    @SerializedName("destination")
    private String destination;

    @Expose
    @SerializedName("airline")
    private String airline;

    @Expose
    @SerializedName("details")
    private List<FlightRules> details = new ArrayList<>();

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getAirline() {
        return airline;
    }

    public List<FlightRules> getDetails() {
        return details;
    }
}
