/*
 * A single-field holder for the city of an airport, set and read through its accessors.
 */
package ir.Branerex.App.flight.object;

/**
 * A foreign airport from the bundled airports asset, kept in Splash.airports by its IATA code.
 */
public class FlightAirportObject {
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
