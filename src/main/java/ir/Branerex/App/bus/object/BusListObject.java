/*
 * A plain Gson target: each field takes the JSON key named in its SerializedName, there are no
 * setters, and the getters hand the values on. A key missing from the reply leaves the Java
 * default, 0 for numbers and null for text and extras.
 */
package ir.Branerex.App.bus.object;

import com.google.gson.annotations.SerializedName;

/**
 * One element of the bus search reply, read by Gson. Every item carries "extras" with the bus id
 * that the provision request sends back.
 */
public class BusListObject {
    /**
     * Numeric ids, while source_name and destination_name hold the names for display.
     */
    @SerializedName("source")
    private int source;
    @SerializedName("destination")
    private int destination;
    @SerializedName("source_name")
    private String sourceName;
    @SerializedName("destination_name")
    private String destinationName;
    @SerializedName("source_terminal")
    private String sourceTerminal;
    @SerializedName("destination_terminal")
    private String destinationTerminal;
    @SerializedName("company")
    private String company;
    @SerializedName("company_code")
    private String companyCode;
    /**
     * Departure day, in seconds.
     */
    @SerializedName("date")
    private long date;
    /**
     * Plain digits, e.g. "830" for 08:30.
     */
    @SerializedName("depart_time")
    private String departTime;
    @SerializedName("remain")
    private int remain;
    @SerializedName("type")
    private String type;
    @SerializedName("discounts")
    private long discounts;
    @SerializedName("price")
    private long price;
    /**
     * The item's own numeric id, distinct from the bus id inside extras.
     */
    @SerializedName("id")
    private int id;
    /**
     * Null when the reply lacks the key, and getExtras then returns null.
     */
    @SerializedName("extras")
    private Extras extras;

    /**
     * Static, so it is built without any BusListObject instance.
     */
    public static class Extras {
        @SerializedName("bus_id")
        private String busId;

        public String getBusId() {
            return busId;
        }
    }

    public int getSource() {
        return source;
    }

    public int getDestination() {
        return destination;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getSourceTerminal() {
        return sourceTerminal;
    }

    public String getDestinationTerminal() {
        return destinationTerminal;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public long getDate() {
        return date;
    }

    public String getDepartTime() {
        return departTime;
    }

    public int getRemain() {
        return remain;
    }

    public String getType() {
        return type;
    }

    public long getDiscounts() {
        return discounts;
    }

    public long getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }

    public Extras getExtras() {
        return extras;
    }
}
