/*
 * Serializable pair of identifiers carried with a search result, a flight-in-date id and a session
 * id; both stay null until set.
 */
package ir.Branerex.App.flight.object;

import java.io.Serializable;

public class SearchResultExtras implements Serializable {
    private String flightInDateId;
    private String sessionId;

    public String getFlightInDateId() {
        return flightInDateId;
    }

    public void setFlightInDateId(String flightInDateId) {
        this.flightInDateId = flightInDateId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
