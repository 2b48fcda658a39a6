/*
 * Holds one place's names, codes, parent and coordinates, filled through setters or by a JSON
 * reader. It is Serializable with a fixed serialVersionUID, so it can travel inside Intents and
 * other Serializable search objects. CityDatabase also stores it as JSON keyed by getId.
 * getCapital is its only derived value.
 */
package ir.Branerex.App.flight.object;

import java.io.Serializable;

/**
 * A city, airport or station picked in a search form. It travels as an Intent extra and inside
 * the search infos. An empty id means "not selected"; bus, train and tour ids are numeric.
 */
public class City implements Serializable {

    /**
     * A fixed id keeps older serialized copies readable after compatible field changes; removing
     * or retyping fields still breaks them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to an empty string, so a new City reads as not selected and getId stays non-null
     * until setId(null).
     */
    private String id = "";
    /**
     * Also used as the name of the string resource that holds the displayed text.
     */
    private String title;
    private String name;
    private String fullName;
    private String iataCode;
    private String icaoCode;
    private String countryCode;
    private String timeZone;
    private String parentId;
    /**
     * Holds the server's "locationTypeId".
     */
    private String locationId;
    private String priority;
    /**
     * The city an airport belongs to.
     */
    private String parentName;
    /**
     * Coordinates default to 0.0 when they are never set.
     */
    private double latitude;
    private double longitude;
    private double altitude;

    /**
     * The no-argument constructor gives a City with every field at its default, ready for the
     * setters.
     */
    public City() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIataCode() {
        return iataCode;
    }

    public void setIataCode(String iataCode) {
        this.iataCode = iataCode;
    }

    public void setIcaoCode(String icaoCode) {
        this.icaoCode = icaoCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /**
     * The name of the city this airport serves, shown for foreign flights: the parent name the
     * location search returns, or the name itself when there is none.
     */
    public String getCapital() {
        // Example: parentName "Paris" with name "CDG" gives "Paris"; a null or empty parentName
        // gives name, which may itself be null.
        return parentName != null && !parentName.isEmpty() ? parentName : name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
