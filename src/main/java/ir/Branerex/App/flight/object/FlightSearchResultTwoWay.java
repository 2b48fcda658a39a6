/*
 * Pairs the two legs in final fields, so a row cannot be re-paired after it is created. A null
 * return leg is what makes a row one-way, and FlightPassengerList checks isTwoWay before it
 * touches the return leg.
 */
package ir.Branerex.App.flight.object;

import java.io.Serializable;

/**
 * One row of the flight results: the depart leg, and for a round trip the return leg booked with
 * it.
 */
public class FlightSearchResultTwoWay implements Serializable {

    private static final long serialVersionUID = 1L;

    private final FlightSearchResult departResult;
    private final FlightSearchResult returnResult;

    public FlightSearchResultTwoWay(FlightSearchResult departResult, FlightSearchResult returnResult) {
        this.departResult = departResult;
        this.returnResult = returnResult;
    }

    public FlightSearchResult getDepartResult() {
        return departResult;
    }

    public FlightSearchResult getReturnResult() {
        return returnResult;
    }

    public boolean isTwoWay() {
        return returnResult != null;
    }
}
