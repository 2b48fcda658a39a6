/*
 * Displays a hotel booking handed over in the intent extras "book" and "searchInfo", filling in
 * its reference, hotel name, address and star rating. The accept button opens the order payment
 * dialog for the booking's order key and registers this activity as its callback. The dialog then
 * calls startTicketRequest, which shows a loading dialog and logs a request event, and
 * onTicketResult, which dismisses that dialog and logs success or error. Back navigation restarts
 * the app in a fresh task.
 */
package ir.Branerex.App.hotel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.HotelBookingObject;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.OrderPaymentDialog;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.global.BaseActivity;
import ir.Branerex.App.ui.main.SelectServicesActivity;

/**
 * Shows a booking passed in by intent and opens payment for it. The payment dialog reports back
 * through startTicketRequest and onTicketResult.
 */
public class HotelBooking extends BaseActivity implements OrderPaymentDialog.PaymentCallback {
    /**
     * Placeholder values from the constructor; onCreate replaces both with the deserialized intent
     * extras.
     */
    HotelSearchInfo searchInfo;
    HotelBookingObject booking;
    /**
     * Set only by startTicketRequest, and replaced by a new dialog on every request.
     */
    LoadingDialog loadingDialog;

    @Override
    public void onTicketResult(boolean success) {
        // loadingDialog is created only in startTicketRequest, so this relies on that call having come
        // first.
        loadingDialog.dismiss();
        if (success) {
            EventsManager.logEvent(HotelBooking.this, EventsManager.EventType.HOTEL_TICKET_VIEW
                    , EventsManager.EventResult.SUCCESS);
        } else {
            EventsManager.logEvent(HotelBooking.this, EventsManager.EventType.HOTEL_TICKET_VIEW
                    , EventsManager.EventResult.ERROR);
        }
    }

    @Override
    public void startTicketRequest() {
        // A new dialog is built on each request, so only the latest one is held for onTicketResult
        // to dismiss.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show(this);
        EventsManager.logEvent(HotelBooking.this, EventsManager.EventType.HOTEL_TICKET_VIEW
                , EventsManager.EventResult.REQUEST);
    }

    public HotelBooking() {
        searchInfo = new HotelSearchInfo(Types.ScopeType.INTERNATIONAL);
        booking = new HotelBookingObject();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();

        // When the static Splash.flightCities is still null, the app restarts at Splash, otherwise
        // at SelectServicesActivity. The clear-task flags drop every activity in the task, so back
        // can never return here.
        Intent intent = new Intent(this, Splash.flightCities == null ? Splash.class : SelectServicesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_booking);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_hotel_booking_toolbar);
        setSupportActionBar(toolbar);

        RippleView accept = (RippleView) findViewById(R.id.activity_hotel_booking_content_accept);

        View v = findViewById(R.id.activity_hotel_booking_parent);
        v.setBackgroundColor(Splash.themeBackgroundColor);

        TextView title = (TextView) findViewById(R.id.activity_hotel_booking_title);
        title.setTextColor(Splash.themeTextColor);

        // onCreate requires the "book" extra: if it is missing, booking becomes null and the
        // getter calls below throw.
        booking = (HotelBookingObject) this.getIntent().getSerializableExtra("book");

        searchInfo = (HotelSearchInfo) getIntent().getSerializableExtra("searchInfo");

        TextView reference = (TextView) findViewById(R.id.activity_hotel_booking_content_reference);
        reference.setText(this.booking.getReference());

        TextView hotelName = (TextView) findViewById(R.id.activity_hotel_booking_content_hotelname);
        hotelName.setText(this.booking.getHotelName());

        TextView hotelAddress = (TextView) findViewById(R.id.activity_hotel_booking_content_address);
        hotelAddress.setText(this.booking.getHotelAddress());

        AppCompatRatingBar rate = (AppCompatRatingBar) findViewById(R.id.activity_hotel_booking_content_rate);
        // The rating arrives as text and is parsed here, so "4" gives 4.0 stars, while a null or
        // non-numeric rating throws NumberFormatException.
        rate.setRating(Float.parseFloat(this.booking.getHotelRating()));

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog works only from the booking's order key, and registering this
                // activity routes both payment callbacks back here.
                OrderPaymentDialog opd = new OrderPaymentDialog(HotelBooking.this, booking.getOrderKey());
                opd.setCallback(HotelBooking.this);
                opd.show();
            }
        });
        // Runs on every onCreate, so an activity recreated by Android logs the booking again.
        EventsManager.logHotelBooking(this, booking, searchInfo);

    }
}
