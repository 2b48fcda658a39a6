/*
 * Reuses the generic OrdersRequest for bus orders and supplies only the endpoint path and the
 * BusOrderObject class that answer entries are read into.
 */
package ir.Branerex.App.busorders.server;

import android.content.Context;

import ir.Branerex.App.bus.object.BusOrderObject;
import ir.Branerex.App.profile.OrdersRequest;

/**
 * The user's bus orders created in the range of the body {"creation_time_start",
 * "creation_time_end"} (epoch ms), from orders/bus_order; null on failure.
 */
public class BusOrdersRequest extends OrdersRequest<BusOrderObject> {

    public BusOrdersRequest(Context context, String token, String body) {
        super(context, token, body, "orders/bus_order", BusOrderObject.class);
    }
}
