package ir.Branerex.App.flight.object;

/**
 * Gson model of the "extras" of a searched flight: the SearchResultExtras identifiers, where
 * flightInDateId names the flight on its day and class for the provision and booking calls.
 */
public class FlightListExtras extends SearchResultExtras {
}
