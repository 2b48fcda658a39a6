/*
 * Retrofit interface for four flight and ticket POST calls, each sending a caller-built
 * RequestBody unchanged and mapping the JSON reply to the declared type. Paths are relative to the
 * base URL of the Retrofit instance that creates it, and each Call runs only when executed or
 * enqueued.
 */
package ir.Branerex.App.flight.server;

import ir.Branerex.App.flight.object.FlightForeignRollsObject;
import ir.Branerex.App.flight.object.FlightList;
import ir.Branerex.App.flight.object.FlightPaymentBookResponseObject;
import ir.Branerex.App.flight.object.FlightTicketObject;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FlightApi {

    @POST("flights/search")
    Call<List<FlightList>> searchFlights(@Body RequestBody body);

    @POST("flights/book")
    Call<FlightPaymentBookResponseObject> bookFlight(@Body RequestBody body);

    @POST("flights/rules")
    Call<List<FlightForeignRollsObject>> getFlightRules(@Body RequestBody body);

    @POST("tickets/get_code")
    Call<FlightTicketObject> getTicketCode(@Body RequestBody body);
}
