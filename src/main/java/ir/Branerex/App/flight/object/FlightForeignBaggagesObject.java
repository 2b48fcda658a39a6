/*
 * Plain holder for one flight's baggage allowance together with the route and flight number it
 * belongs to.
 */
package ir.Branerex.App.flight.object;

/**
 * The baggage allowance of one flight, as FetchBaggagesTask reads it.
 */
public class FlightForeignBaggagesObject {
    /**
     * The allowance is kept as free text and shown as received.
     */
    private String baggages;
    private String destination;
    private String flightNum;
    private String source;

    public String getBaggages() {
        return baggages;
    }

    public void setBaggages(String baggages) {
        this.baggages = baggages;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getFlightNum() {
        return flightNum;
    }

    public void setFlightNum(String flightNum) {
        this.flightNum = flightNum;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
