/*
 * Points the shared orders request at orders/insurance_order with TravelInsuranceOrderObject as
 * the item class. The context, token and body go to OrdersRequest unchanged.
 */
package ir.Branerex.App.insuranceorders.server;

import android.content.Context;

import ir.Branerex.App.travel_insurance.object.TravelInsuranceOrderObject;
import ir.Branerex.App.profile.OrdersRequest;

/**
 * The user's insurance orders created in the range of the body {"creation_time_start",
 * "creation_time_end"} (epoch ms), from orders/insurance_order; null on failure.
 */
public class InsuranceOrdersRequest extends OrdersRequest<TravelInsuranceOrderObject> {

    public InsuranceOrdersRequest(Context context, String token, String body) {
        super(context, token, body, "orders/insurance_order", TravelInsuranceOrderObject.class);
    }
}
