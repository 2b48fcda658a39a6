/*
 * Collects one traveller's name, passport number and mobile, checks that all are filled, and books
 * the chosen plan. The search form and the plan arrive as Serializable extras in onCreate and are
 * passed unchanged to the next screen. The book button books at once, or first sends the user to
 * LoginActivity when the login type is automatic and this is not the first launch; in that case
 * booking happens in onActivityResult once login returns RESULT_OK. book() builds the request from
 * searchInfo's JSON plus the form, shows a LoadingDialog, and runs an asynchronous Retrofit call.
 * Its callback opens the booking screen, restarts at Splash on 401, or shows an error dialog.
 */
package ir.Branerex.App.travel_insurance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.insurance.adapter.TravelInsuranceListAdapter;
import ir.Branerex.App.insurance.api.TravelInsuranceApi;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.travel_insurance.object.TravelInsurancePaymentBookResponseObject;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchInfo;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchResult;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The traveller's details for the plan in "searchResult" of the search in "searchInfo". Booking
 * makes an unpaid order and opens TravelInsuranceBooking with it under "data".
 */
public class TravelInsurancePassengerList extends BaseActivity {

    /**
     * Both must be present in the Intent, because bindInfo dereferences them without a null check.
     */
    TravelInsuranceSearchInfo searchInfo;
    TravelInsuranceSearchResult searchResult;

    CoordinatorLayout rootLayout;
    EditText firstNameView;
    EditText lastNameView;
    EditText passportNumberView;
    EditText mobileView;

    /**
     * Created in each book() call; both Retrofit callbacks dismiss it before acting on the result.
     */
    LoadingDialog loadingDialog;

    /**
     * Fills the plan summary block (content_travel_insurance_info) shown on this screen and on
     * TravelInsuranceBooking. The context comes from the view.
     */
    public static void bindInfo(View content, TravelInsuranceSearchResult searchResult, TravelInsuranceSearchInfo searchInfo) {
        // The duration and visa texts come from the enums' string resources, so they follow the
        // current locale; the price goes through TravelInsuranceListAdapter.formatPrice.
        Context context = content.getContext();
        ((TextView) content.findViewById(R.id.content_travel_insurance_info_title)).setText(searchResult.getTitle());
        ((TextView) content.findViewById(R.id.content_travel_insurance_info_insurer)).setText(searchResult.getExtras());
        ((TextView) content.findViewById(R.id.content_travel_insurance_info_destination)).setText(searchResult.getDestinationName());
        ((TextView) content.findViewById(R.id.content_travel_insurance_info_duration)).setText(searchInfo.getDurationType().toString(context));
        ((TextView) content.findViewById(R.id.content_travel_insurance_info_visa)).setText(searchInfo.getVisaType().toString(context));
        ((TextView) content.findViewById(R.id.content_travel_insurance_info_price)).setText(TravelInsuranceListAdapter.formatPrice(context, searchResult.getPrice()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so this slide animation replaces the default transition
        // of that finish.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_insurance_passenger_list);

        // Cast back from Serializable; the sender must use these exact keys, which book() reuses
        // for the booking screen.
        searchInfo = (TravelInsuranceSearchInfo) getIntent().getSerializableExtra("searchInfo");
        searchResult = (TravelInsuranceSearchResult) getIntent().getSerializableExtra("searchResult");

        rootLayout = (CoordinatorLayout) findViewById(R.id.activity_travel_insurance_passenger_list_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_travel_insurance_passenger_list_toolbar);
        setSupportActionBar(toolbar);
        // The theme colours are read from Splash's static fields, so those must be set before this
        // screen opens.
        findViewById(R.id.activity_travel_insurance_passenger_list_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_travel_insurance_passenger_list_toolbar_title)).setTextColor(Splash.themeTextColor);
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_travel_insurance_passenger_list_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), Splash.themeTextColor));
        RippleView back = (RippleView) toolbar.findViewById(R.id.activity_travel_insurance_passenger_list_toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Fills the shared summary layout that is included in this screen.
        bindInfo(findViewById(R.id.content_travel_insurance_info), searchResult, searchInfo);

        firstNameView = (EditText) findViewById(R.id.activity_travel_insurance_passenger_list_first_name);
        lastNameView = (EditText) findViewById(R.id.activity_travel_insurance_passenger_list_last_name);
        passportNumberView = (EditText) findViewById(R.id.activity_travel_insurance_passenger_list_passport_number);
        mobileView = (EditText) findViewById(R.id.activity_travel_insurance_passenger_list_mobile);
        // The signed-in user's mobile, when there is one, is the default contact number.
        mobileView.setText(Splash.userMobile);

        MyButton book = (MyButton) findViewById(R.id.activity_travel_insurance_passenger_list_book);
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is required.
                if (firstNameView.getText().toString().trim().isEmpty()
                        || lastNameView.getText().toString().trim().isEmpty()
                        || passportNumberView.getText().toString().trim().isEmpty()
                        || mobileView.getText().toString().trim().isEmpty()) {
                    // A field holding only spaces also lands here, since each field is trimmed
                    // before the empty check.
                    Snackbar.make(rootLayout, getString(R.string.message_insurance_passenger_incomplete), Snackbar.LENGTH_LONG).show();
                } else if (!Splash.firstLaunch && Splash.loginType == Splash.LoginType.AUTO) {
                    // As in the bus passenger list: log in first, then request code 135 books.
                    Intent loginIntent = new Intent(TravelInsurancePassengerList.this, LoginActivity.class);
                    loginIntent.putExtra(LoginActivity.SHOW_REGISTER_KEY, true);
                    loginIntent.putExtra("mobileNumber", mobileView.getText().toString().trim());
                    // book() reads the fields again when the result arrives, so nothing is copied
                    // here apart from the mobile for LoginActivity.
                    startActivityForResult(loginIntent, 135);
                } else {
                    book();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled login, books nothing and leaves the form as it
        // is.
        if (requestCode == 135 && resultCode == RESULT_OK)
            book();
    }

    /**
     * Posts the search fields, the plan code and the traveller to insurance/book. The server
     * prices the plan again and keeps the order unpaid.
     */
    private void book() {
        String body;
        try {
            // Starts from the search body, so the server gets destination, birth_date, duration,
            // visa_type and any offer alongside the new keys; a put with an existing key replaces
            // that key's value.
            JSONObject request = new JSONObject(searchInfo.getJsonString());
            request.put("code", searchResult.getCode());
            request.put("first_name", firstNameView.getText().toString().trim());
            request.put("last_name", lastNameView.getText().toString().trim());
            request.put("passport_number", passportNumberView.getText().toString().trim());
            request.put("mobile", mobileView.getText().toString().trim());
            body = request.toString();
        } catch (JSONException e) {
            // On a JSON error no dialog is shown and no request is made, so the tap has no visible
            // effect.
            return;
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.message_insurance_booking));
        loadingDialog.show(this);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Up to ten seconds to connect and sixty to wait for the answer before onFailure runs.
        httpClient.connectTimeout(10, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                // Runs for every request of this client and adds the app's headers using
                // Splash.authToken as it is at send time.
                Splash.addRequestHeaders(TravelInsurancePassengerList.this, Splash.authToken, requestBuilder);
                return chain.proceed(requestBuilder.build());
            }
        });
        // base_url is a format string; an empty argument yields the root that TravelInsuranceApi's
        // relative paths join onto.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url, ""))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        TravelInsuranceApi service = retrofit.create(TravelInsuranceApi.class);
        // The body is already JSON text and is sent raw as application/json; the Gson converter
        // only parses the response.
        Call<TravelInsurancePaymentBookResponseObject> call = service.book(RequestBody.create(MediaType.parse("application/json"), body));
        call.enqueue(new Callback<TravelInsurancePaymentBookResponseObject>() {
            @Override
            public void onResponse(Call<TravelInsurancePaymentBookResponseObject> call, retrofit2.Response<TravelInsurancePaymentBookResponseObject> response) {
                // Dismissed before any branch, so the dialog closes whether the next step is a new
                // screen or an error.
                loadingDialog.dismiss();
                if (response.code() == 200) {
                    Intent intent = new Intent(TravelInsurancePassengerList.this, TravelInsuranceBooking.class);
                    intent.putExtra("searchInfo", searchInfo);
                    intent.putExtra("searchResult", searchResult);
                    intent.putExtra("data", response.body());
                    // This screen is not finished, so coming back from the booking shows the
                    // filled form again.
                    startActivity(intent);
                } else if (response.code() == 401) {
                    // As in the search: an expired log-in restarts the app at Splash.
                    Intent intent = new Intent(TravelInsurancePassengerList.this, Splash.class);
                    // NEW_TASK together with CLEAR_TASK removes every open screen of the task, so
                    // back cannot return to this form.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Any other status, for example 400 or 500, shows the same generic retry
                    // message.
                    showError();
                }
            }

            @Override
            public void onFailure(Call<TravelInsurancePaymentBookResponseObject> call, Throwable t) {
                loadingDialog.dismiss();
                // Network errors, timeouts and a body that Gson cannot parse all end up here.
                showError();
            }
        });
    }

    private void showError() {
        // The OK button only closes the dialog; to retry, the user taps book again.
        final MessageDialog messageDialog = new MessageDialog(this, getString(R.string.message_error_in_received_data_try_again));
        messageDialog.show(this);
        messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
    }
}
