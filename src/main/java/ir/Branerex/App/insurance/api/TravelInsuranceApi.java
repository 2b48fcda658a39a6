package ir.Branerex.App.insurance.api;

import ir.Branerex.App.travel_insurance.object.TravelInsuranceListObject;
import ir.Branerex.App.travel_insurance.object.TravelInsurancePaymentBookResponseObject;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit endpoints of travel insurance, resolved against the base_url of the Retrofit instance.
 * The caller builds the JSON body.
 */
public interface TravelInsuranceApi {

    /**
     * The body is TravelInsuranceSearchInfo.getJsonString().
     */
    @POST("insurance/search")
    Call<TravelInsuranceListObject> search(@Body RequestBody body);

    /**
     * The search fields plus the plan "code" and the traveller's "first_name", "last_name",
     * "passport_number" and "mobile"; the answer names the new, unpaid order.
     */
    @POST("insurance/book")
    Call<TravelInsurancePaymentBookResponseObject> book(@Body RequestBody body);
}
