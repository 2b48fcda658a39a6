/*
 * Declares the Retrofit call that posts a bus search body and expects the matching buses back as a
 * list of BusListObject.
 */
package ir.Branerex.App.network.service;

import ir.Branerex.App.bus.object.BusListObject;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The bus search service, on base_v3_url. The body is BusSearchInfo.getJsonString().
 */
public interface BusApi {
    @POST("bus/search")
    Call<List<BusListObject>> searchBuses(@Body RequestBody body);
}
