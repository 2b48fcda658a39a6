/*
 * Points the shared orders request at orders/hotel_order with HotelLocalOrderObject as the item
 * class. The context, token and body go to OrdersRequest unchanged.
 */
package ir.Branerex.App.hotelorders.server;

import android.content.Context;

import ir.Branerex.App.localhotel.object.HotelLocalOrderObject;
import ir.Branerex.App.profile.OrdersRequest;

/**
 * The user's hotel orders created in the range of the body {"creation_time_start",
 * "creation_time_end"} (epoch ms), from orders/hotel_order; null on failure.
 */
public class HotelOrdersRequest extends OrdersRequest<HotelLocalOrderObject> {

    public HotelOrdersRequest(Context context, String token, String body) {
        super(context, token, body, "orders/hotel_order", HotelLocalOrderObject.class);
    }
}
