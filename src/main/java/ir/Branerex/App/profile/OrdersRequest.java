/*
 * Runs one order-list call off the main thread as an AsyncTask. doInBackground builds a client
 * with a 10-second connect timeout and a 60-second read timeout. It posts the given JSON body to
 * base_url filled with the path, adds the shared headers through Splash.addRequestHeaders, and
 * reads the reply as a list of orderClass. Any reply that Gson cannot read as such an array ends
 * in null, whatever its HTTP status, and the result goes to the caller's onPostExecute.
 */
package ir.Branerex.App.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the creation-time range to the order list endpoint of one kind and reads the returned JSON
 * array into that kind's order objects. Returns null on a call or parse failure, as distinct from
 * an empty list for an empty array.
 */
public class OrdersRequest<T> extends AsyncTask<Void, Void, ArrayList<T>> {
    private Context context;
    private String token;
    private String body;
    private String path;
    /**
     * Needed because T is erased at run time; it gives Gson the element type for ArrayList<T>.
     */
    private Class<T> orderClass;

    protected OrdersRequest(Context context, String token, String body, String path, Class<T> orderClass) {
        this.context = context;
        this.token = token;
        this.body = body;
        this.path = path;
        this.orderClass = orderClass;
    }

    @Override
    protected ArrayList<T> doInBackground(Void... voids) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);

        Request.Builder requestBuilder = new Request.Builder()
                .url(context.getString(R.string.base_url, path))
                .post(RequestBody.create(MediaType.parse("application/json"), body));
        Splash.addRequestHeaders(context, token, requestBuilder);
        try {
            Response response = builder.build().newCall(requestBuilder.build()).execute();
            // TypeToken.getParameterized builds the ArrayList<orderClass> type at run time, so
            // passing TrainOrderObject.class yields an ArrayList<TrainOrderObject>.
            return new Gson().fromJson(response.body().string(), TypeToken.getParameterized(ArrayList.class, orderClass).getType());
        } catch (Exception e) {
            return null;
        }
    }
}
