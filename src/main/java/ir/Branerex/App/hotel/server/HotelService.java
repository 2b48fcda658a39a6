/*
 * Declares four Retrofit POST endpoints for destination search, hotel search, booking and
 * provisioning. Each takes a ready-made okhttp RequestBody and sends it as it is, so callers must
 * build the request payload themselves. Each returns a Call whose response is converted into the
 * declared result type.
 */
package ir.Branerex.App.hotel.server;

import ir.Branerex.App.hotel.object.HotelBookingObject;
import ir.Branerex.App.hotel.object.HotelListResponseObject;
import ir.Branerex.App.hotel.object.HotelProvisionObject;
import ir.Branerex.App.hotel.object.LocationObject;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface HotelService {
    @POST("search/destinations")
    Call<List<LocationObject>> searchDestinations(@Body RequestBody searchDestinationRequest);

    @POST("hotels/search")
    Call<HotelListResponseObject> searchHotels(@Body RequestBody searchHotelsRequest);

    @POST("hotels/book")
    Call<HotelBookingObject> bookHotel(@Body RequestBody bookHotelRequest);

    @POST("hotels/provision")
    Call<HotelProvisionObject> provisionHotel(@Body RequestBody provisionRequst);
}
