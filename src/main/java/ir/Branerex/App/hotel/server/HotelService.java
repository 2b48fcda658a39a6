package ir.Branerex.App.hotel.server;

import ir.Branerex.App.hotel.object.HotelBookingObject;
import ir.Branerex.App.hotel.object.HotelListResponseObject;
import ir.Branerex.App.hotel.object.HotelProvisionObject;
import ir.Branerex.App.hotel.object.LocationObject;

import java.util.List;

import okhttp3.a0;

import retrofit2.b_2;
import retrofit2.q.a_2;
import retrofit2.q.l;

/**
 * Paths have no leading slash. In Retrofit this keeps them relative to the client's base URL
 * rather than to the host root.
 */
public interface HotelService {
    @l("search/destinations")
    b_2<List<LocationObject>> searchDestinations(@a_2 a0 searchDestinationRequest);

    @l("hotels/search")
    b_2<HotelListResponseObject> searchHotels(@a_2 a0 searchHotelsRequest);

    @l("hotels/book")
    b_2<HotelBookingObject> bookHotel(@a_2 a0 bookHotelRequest);

    @l("hotels/provision")
    b_2<HotelProvisionObject> provisionHotel(@a_2 a0 provisionRequst);
}
