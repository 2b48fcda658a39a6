/*
 * Shows each HotelListProductObject as a row with its room type, meal label and formatted price,
 * and turns a tap on the row's select button into a provision request. provision builds a JSON
 * body from the hotel, the product and the search info, shows a LoadingDialog, and sends the body
 * through a Retrofit client built for that call, whose interceptor adds Splash's request headers.
 * A 200 answer starts HotelRoomInfo with the search, the provision answer, the meal type and the
 * hotel as extras. Any other status, or a network failure, closes the dialog, logs an error event
 * and shows a toast.
 */
package ir.Branerex.App.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.HotelListObject;
import ir.Branerex.App.hotel.object.HotelListProductObject;
import ir.Branerex.App.hotel.object.HotelProvisionObject;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.hotel.server.HotelService;
import ir.Branerex.App.hotel.ui.HotelRoomInfo;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.dialog.LoadingDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The offers of one hotel: room type, meal plan and price of the stay. Choosing one asks
 * hotels/provision to price and hold it, then opens the HotelRoomInfo screen with the answer.
 */
public class RoomProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<HotelListProductObject> products;
    private HotelSearchInfo searchInfo;
    private HotelListObject hotel;
    /**
     * Set anew by each provision call and read by that call's callbacks to close the loading
     * spinner.
     */
    private LoadingDialog loadingDialog;

    public RoomProductsAdapter(Context context, ArrayList<HotelListProductObject> products, HotelSearchInfo searchInfo, HotelListObject hotel) {
        this.context = context;
        this.products = products;
        this.searchInfo = searchInfo;
        this.hotel = hotel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_hotel_info_rooms_content, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ProductViewHolder holder = (ProductViewHolder) viewHolder;
        final HotelListProductObject product = products.get(position);
        holder.roomView.setText(product.getRoomType());
        // The meal plan key names a string resource through Splash.mealTypeNames, as on the room
        // screen.
        int mealRes = context.getResources().getIdentifier(Splash.mealTypeNames.get(product.getMealType()), "string", context.getPackageName());
        // If the key maps to no string resource, mealRes is 0 and getString throws, so every meal
        // key must have an existing string.
        holder.mealView.setText(context.getString(mealRes));
        // Locale.US symbols keep a comma for grouping and a dot for decimals whatever the device
        // locale. For example, 1234567.5 shows as 1,234,567.5 and 2500000 as 2,500,000, because
        // the optional # digits drop a zero fraction.
        holder.priceView.setText(new DecimalFormat("#,###,###.##", DecimalFormatSymbols.getInstance(Locale.US)).format(product.getPrice()));
        // The product is captured per bind, so a recycled row's button provisions the product that
        // row shows now.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provision(product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Sends {"hotel_code","product_id","checkin_date","checkout_date","rooms"} to hotels/provision.
     */
    private void provision(final HotelListProductObject product) {
        // If any put throws, the method returns before the loading dialog is shown or anything is
        // sent, so the tap has no visible effect.
        JSONObject request = new JSONObject();
        try {
            request.put("hotel_code", hotel.getCode());
            request.put("product_id", product.getId());
            request.put("checkin_date", searchInfo.getCheckInDateTimeStamp());
            request.put("checkout_date", searchInfo.getCheckOutDateTimeStamp());
            // The rooms array comes from the search's room manager, so the request carries the
            // same rooms the search used.
            request.put("rooms", searchInfo.getHotelRoomManager().getJsonArray());
        } catch (JSONException e) {
            return;
        }

        loadingDialog = new LoadingDialog(context);
        loadingDialog.show(context);

        // Connect and read each allow 60 s, so the loading dialog can stay up about that long per
        // phase before onFailure runs.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                Splash.addRequestHeaders(context, Splash.authToken, requestBuilder);
                return chain.proceed(requestBuilder.build());
            }
        });
        Retrofit.Builder retrofit = new Retrofit.Builder();
        // base_url is read as a format string with an empty argument.
        retrofit.baseUrl(context.getString(R.string.base_url, ""));
        retrofit.addConverterFactory(GsonConverterFactory.create());
        retrofit.client(builder.build());
        HotelService service = retrofit.build().create(HotelService.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), request.toString());
        // REQUEST is logged before sending. onFailure logs the matching ERROR, and a successful
        // answer logs nothing further here.
        EventsManager.logEvent(context, EventsManager.EventType.HOTEL_PROVISION, EventsManager.EventResult.REQUEST);
        service.provisionHotel(body).enqueue(new Callback<HotelProvisionObject>() {
            @Override
            public void onResponse(Call<HotelProvisionObject> call, Response<HotelProvisionObject> response) {
                // Closed before the status check. Non-200 answers then go through onFailure, which
                // closes it again and shows the error toast.
                loadingDialog.dismiss();
                if (response.code() != 200) {
                    // onFailure never reads its Throwable, so passing null just reuses its error
                    // handling for a bad status.
                    onFailure(call, null);
                    return;
                }
                Intent intent = new Intent(context, HotelRoomInfo.class);
                intent.putExtra("searchInfo", searchInfo);
                intent.putExtra("provision", response.body());
                intent.putExtra("mealType", product.getMealType());
                intent.putExtra("hotel", hotel);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(Call<HotelProvisionObject> call, Throwable t) {
                loadingDialog.dismiss();
                EventsManager.logEvent(context, EventsManager.EventType.HOTEL_PROVISION, EventsManager.EventResult.ERROR);
                Toast.makeText(context, context.getString(R.string.message_error_in_received_data_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only selectView carries the click; taps elsewhere on the row do nothing.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView roomView;
        private TextView mealView;
        private TextView priceView;
        private RippleView selectView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            roomView = (TextView) itemView.findViewById(R.id.hotel_room_product_room);
            mealView = (TextView) itemView.findViewById(R.id.hotel_room_product_meal);
            priceView = (TextView) itemView.findViewById(R.id.hotel_room_product_price);
            selectView = (RippleView) itemView.findViewById(R.id.hotel_room_product_select);
        }
    }
}
