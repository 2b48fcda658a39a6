/*
 * Binds the generic OrdersRequest to the orders/train_order path and the TrainOrderObject type,
 * passing the context, token and range body straight to the superclass along with them.
 */
package ir.Branerex.App.trainorders.server;

import android.content.Context;

import ir.Branerex.App.train.object.TrainOrderObject;
import ir.Branerex.App.profile.OrdersRequest;

/**
 * The user's train orders created in the range of the body {"creation_time_start",
 * "creation_time_end"} (epoch ms), from orders/train_order; null on failure.
 */
public class TrainOrdersRequest extends OrdersRequest<TrainOrderObject> {

    public TrainOrdersRequest(Context context, String token, String body) {
        super(context, token, body, "orders/train_order", TrainOrderObject.class);
    }
}
