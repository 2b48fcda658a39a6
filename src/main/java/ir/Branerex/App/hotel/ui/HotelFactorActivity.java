/*
 * Shows the invoice from three intent extras: the search, the held provision, and passengersData,
 * a JSON text whose "rooms" array lists the guests. Each guest becomes one text line, and the
 * total price is formatted with Locale.US symbols and grouping, so 1234567.5 shows as
 * "1,234,567.5". Pressing accept runs book, which adds the provision id to passengersData and
 * posts it through a Retrofit HotelService built on the spot. A 200 answer starts HotelBooking;
 * any other outcome shows an error dialog and keeps the user here.
 */
package ir.Branerex.App.hotel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.HotelBookingObject;
import ir.Branerex.App.hotel.object.HotelProvisionObject;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.hotel.server.HotelService;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The invoice of a foreign hotel booking: the stay, the guests and the total price. Accepting it
 * books the held offer through hotels/book with the guests and contact of "passengersData" and
 * opens HotelBooking with the booking.
 */
public class HotelFactorActivity extends BaseActivity {
    /**
     * These three come from the starting intent in onCreate and are reused by book, so they must
     * stay set for the life of the screen.
     */
    HotelSearchInfo searchInfo;
    HotelProvisionObject provision;
    String passengersData;
    /**
     * Held as a field so the asynchronous callback can dismiss the dialog that book showed.
     */
    LoadingDialog loadingDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the reverse slide animation to the close that super.onBackPressed started.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_factor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_hotel_factor_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Toolbar colors come from the theme values held in Splash, not from the layout.
        findViewById(R.id.activity_hotel_factor_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ImageView backIcon = (ImageView) findViewById(R.id.activity_hotel_factor_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), Splash.themeTextColor));
        findViewById(R.id.activity_hotel_factor_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The caller must supply all three extras. searchInfo is dereferenced just below, and
        // provision and passengersData are read again for the price and the booking.
        searchInfo = (HotelSearchInfo) getIntent().getSerializableExtra("searchInfo");
        provision = (HotelProvisionObject) getIntent().getSerializableExtra("provision");
        passengersData = getIntent().getStringExtra("passengersData");
        searchInfo.loadSearchInfoToView(findViewById(R.id.activity_hotel_factor_toolbar_search_info));

        // One line per guest: "room 1: John Smith".
        String guests = "";
        try {
            // A missing "rooms" key or bad JSON jumps to the empty catch, which keeps the guest
            // lines built so far, possibly none.
            JSONArray rooms = new JSONObject(passengersData).getJSONArray("rooms");
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject guest = rooms.getJSONObject(i);
                // Locale.ENGLISH keeps the room number in Latin digits whatever the device locale.
                // Each line ends in a newline, and trim removes the one after the last line.
                guests += String.format(Locale.ENGLISH, "%s %d: %s %s\n", getString(R.string.room),
                        guest.getInt("room_no"), guest.getString("first_name"), guest.getString("last_name"));
            }
        } catch (JSONException e) {
        }
        ((TextView) findViewById(R.id.activity_hotel_factor_content_guests)).setText(guests.trim());
        ((TextView) findViewById(R.id.activity_hotel_factor_content_price)).setText(
                new DecimalFormat("#,###,###.##", DecimalFormatSymbols.getInstance(Locale.US)).format(provision.getTotalPrice()));

        RippleView accept = (RippleView) findViewById(R.id.activity_hotel_factor_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                book();
            }
        });
    }

    /**
     * Sends passengersData with the "provision_id" of the held offer.
     */
    private void book() {
        JSONObject request;
        try {
            // Parses a fresh copy on every press, so provision_id is never written into
            // passengersData itself. Bad JSON ends book quietly, before any dialog shows.
            request = new JSONObject(passengersData);
            request.put("provision_id", provision.getProvisionId());
        } catch (JSONException e) {
            return;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show(this);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Sixty-second read and connect limits; a server slower than that ends in onFailure.
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                // Headers, including whatever token Splash.authToken holds at send time, are added
                // to every request this client makes.
                Splash.addRequestHeaders(HotelFactorActivity.this, Splash.authToken, requestBuilder);
                return chain.proceed(requestBuilder.build());
            }
        });
        Retrofit.Builder retrofit = new Retrofit.Builder();
        // The base URL string resource is a format string, filled here with an empty argument.
        retrofit.baseUrl(getString(R.string.base_url, ""));
        retrofit.addConverterFactory(GsonConverterFactory.create());
        retrofit.client(builder.build());
        HotelService service = retrofit.build().create(HotelService.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), request.toString());
        service.bookHotel(body).enqueue(new Callback<HotelBookingObject>() {
            @Override
            public void onResponse(Call<HotelBookingObject> call, Response<HotelBookingObject> response) {
                // Dismissed first, so both the success path and the error path start with the
                // dialog closed.
                loadingDialog.dismiss();
                if (response.code() != 200) {
                    // Any status other than 200 reuses the failure path with a null Throwable,
                    // which onFailure never reads.
                    onFailure(call, null);
                    return;
                }
                Intent intent = new Intent(HotelFactorActivity.this, HotelBooking.class);
                // The booking and searchInfo travel as Serializable extras. This screen stays on
                // the back stack behind HotelBooking.
                intent.putExtra("book", response.body());
                intent.putExtra("searchInfo", searchInfo);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<HotelBookingObject> call, Throwable t) {
                loadingDialog.dismiss();
                final MessageDialog dialog = new MessageDialog(HotelFactorActivity.this, getString(R.string.message_error_in_received_data_try_again));
                dialog.show(HotelFactorActivity.this);
                // The OK button only closes the dialog, so the user stays on the invoice and can
                // press accept again.
                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
