/*
 * Gson data model for one tour flight, mapping the JSON keys named in each @SerializedName onto
 * fields that have plain getters and setters. A nested returnFlight of the same type carries the
 * return leg, and classes, connections and extras reuse the flight package's types. The class
 * implements Serializable so instances can go through Java serialization.
 */
package ir.Branerex.App.tour.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.Branerex.App.flight.object.FlightListClass;
import ir.Branerex.App.flight.object.FlightListConnection;
import ir.Branerex.App.flight.object.FlightListExtras;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TourList implements Serializable {
    @Expose
    @SerializedName("arrives")
    private String arrives = "";

    @Expose
    @SerializedName("aircraft")
    private String aircraft = "";

    @Expose
    @SerializedName("classes")
    private List<FlightListClass> classes = new ArrayList<>();

    @Expose
    @SerializedName("connections")
    private List<FlightListConnection> connections = new ArrayList<>();

    @Expose
    @SerializedName("departs")
    private String departs = "";

    @Expose
    @SerializedName("destination")
    private String destination = "";

    /**
     * Stored as a double, while setFlightDate takes a long that widens on assignment.
     */
    @Expose
    @SerializedName("flight_date")
    private double flightDate;

    @Expose
    @SerializedName("flight_num")
    private String flightNum = "";

    @Expose
    @SerializedName("has_connection")
    private boolean hasConnection;

    @Expose
    @SerializedName("provider_type")
    private String providerType;

    @Expose
    @SerializedName("source")
    private String source;

    @Expose
    @SerializedName("airline")
    private String airline = "";

    /**
     * Same type as this class, so the return leg is parsed with the same keys; it is null when
     * absent.
     */
    @Expose
    @SerializedName("return_flight")
    private TourList returnFlight;

    @Expose
    @SerializedName("extras")
    private FlightListExtras extras;

    public String getAircraft() {
        return aircraft;
    }

    public String getAirline() {
        return airline;
    }

    public String getArrives() {
        return arrives;
    }

    public List<FlightListClass> getClasses() {
        return classes;
    }

    public List<FlightListConnection> getConnections() {
        // Returns the stored list itself, so the caller's edits change this object.
        return this.connections;
    }

    public String getDeparts() {
        return departs;
    }

    public String getDestination() {
        return destination;
    }

    public double getFlightDate() {
        return flightDate;
    }

    public FlightListExtras getExtras() {
        return extras;
    }

    public String getFlightNum() {
        return flightNum;
    }

    public TourList getReturnFlight() {
        return returnFlight;
    }

    public String getProviderType() {
        return providerType;
    }

    public String getSource() {
        return source;
    }

    public boolean getHasConnection() {
        return hasConnection;
    }

    public void setAircraft(String aircraft) {
        this.aircraft = aircraft;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public void setArrives(String arrives) {
        this.arrives = arrives;
    }

    public void setClasses(List<FlightListClass> classes) {
        this.classes = classes;
    }

    public void setConnections(List<FlightListConnection> connections) {
        this.connections = connections;
    }

    public void setDeparts(String departs) {
        this.departs = departs;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setFlightDate(long flightDate) {
        this.flightDate = flightDate;
    }

    public void setExtras(FlightListExtras extras) {
        this.extras = extras;
    }

    public void setFlightNum(String flightNum) {
        this.flightNum = flightNum;
    }

    public void setReturnFlight(TourList returnFlight) {
        this.returnFlight = returnFlight;
    }

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setHasConnection(boolean hasConnection) {
        this.hasConnection = hasConnection;
    }

}
