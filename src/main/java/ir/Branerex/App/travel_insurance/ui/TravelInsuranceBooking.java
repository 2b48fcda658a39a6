/*
 * Shows the result of a travel insurance booking, built from three serialized extras. "searchInfo"
 * and "searchResult" fill the plan details through TravelInsurancePassengerList.bindInfo, and
 * "data" supplies the order id used for the tracking code, the ticket dialog and sharing. The
 * ticket button gives an OrderPaymentDialog this activity as its callback, so startTicketRequest
 * and onTicketResult share the loadingDialog field. Back navigation does not return to earlier
 * screens; it finishes this activity and starts a fresh task at Splash or SelectServicesActivity.
 */
package ir.Branerex.App.travel_insurance.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.travel_insurance.object.TravelInsurancePaymentBookResponseObject;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchInfo;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchResult;
import ir.Branerex.App.ui.OrderPaymentDialog;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.global.BaseActivity;
import ir.Branerex.App.ui.main.SelectServicesActivity;

/**
 * Final screen after an insurance purchase. It shows the order id, opens the ticket and shares a
 * text summary. As OrderPaymentDialog's callback it receives startTicketRequest and onTicketResult.
 */
public class TravelInsuranceBooking extends BaseActivity implements OrderPaymentDialog.PaymentCallback {

    /**
     * Read from the "data" extra in onCreate before any listener is attached; its order id feeds
     * the tracking text, the ticket dialog and the share log.
     */
    TravelInsurancePaymentBookResponseObject paymentResponse;
    TravelInsuranceSearchInfo searchInfo;
    TravelInsuranceSearchResult searchResult;

    /**
     * Holds the dialog created by the latest startTicketRequest, which onTicketResult dismisses.
     */
    LoadingDialog loadingDialog;

    @Override
    public void onTicketResult(boolean isSucceed) {
        // loadingDialog is assigned only in startTicketRequest, so this relies on it having run before
        // the result arrives.
        loadingDialog.dismiss();
        // Closes the REQUEST event logged in startTicketRequest with SUCCESS or ERROR under the
        // same event type.
        EventsManager.logEvent(this, EventsManager.EventType.TRAVEL_INSURANCE_TICKET_VIEW, isSucceed ? EventsManager.EventResult.SUCCESS : EventsManager.EventResult.ERROR);
    }

    @Override
    public void startTicketRequest() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show(this);
        EventsManager.logEvent(this, EventsManager.EventType.TRAVEL_INSURANCE_TICKET_VIEW, EventsManager.EventResult.REQUEST);
    }

    @Override
    public void onBackPressed() {
        // The base class handles the back press first. finish and the new task below then replace
        // the whole stack, so the user lands on a start screen instead of the screens that led
        // here.
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
        // Restarts at Splash when Splash.insuranceCountryTitles is null, otherwise at
        // SelectServicesActivity.
        Intent myIntent = new Intent(this, Splash.insuranceCountryTitles == null ? Splash.class :
                SelectServicesActivity.class);
        // NEW_TASK together with CLEAR_TASK discards every activity in the current task, so
        // pressing back on the new screen cannot reach this one.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_insurance_booking);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_travel_insurance_booking_toolbar));
        findViewById(R.id.activity_travel_insurance_booking_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_travel_insurance_booking_toolbar_title)).setTextColor(Splash.themeTextColor);

        Intent intent = getIntent();
        searchInfo = (TravelInsuranceSearchInfo) intent.getSerializableExtra("searchInfo");
        searchResult = (TravelInsuranceSearchResult) intent.getSerializableExtra("searchResult");

        TravelInsurancePassengerList.bindInfo(findViewById(R.id.content_travel_insurance_info), searchResult, searchInfo);

        paymentResponse = (TravelInsurancePaymentBookResponseObject) intent.getSerializableExtra("data");

        // Logged once: a recreated activity has saved state and has logged the booking already.
        if (savedInstanceState == null)
            EventsManager.logBooking(this, paymentResponse, searchResult);

        Button ticket = (Button) findViewById(R.id.activity_travel_insurance_booking_show_ticket);
        ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click for the order id. setCallback runs before
                // showTicket so that startTicketRequest and onTicketResult reach this activity.
                OrderPaymentDialog dialog = new OrderPaymentDialog(TravelInsuranceBooking.this, paymentResponse.getOrderId());
                dialog.setCallback(TravelInsuranceBooking.this);
                dialog.showTicket();
            }
        });

        final TextView trackingCode = (TextView) findViewById(R.id.activity_travel_insurance_booking_trackingcode);
        // The share text reads the order id back from this view rather than from paymentResponse.
        trackingCode.setText(paymentResponse.getOrderId());

        FloatingActionButton share = (FloatingActionButton) findViewById(R.id.activity_travel_insurance_booking_share);
        share.setBackgroundTintList(ColorStateList.valueOf(Splash.themeBackgroundColor));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventsManager.logShare(TravelInsuranceBooking.this, EventsManager.ServiceType.TRAVEL_INSURANCE, paymentResponse.getOrderId());
                // Builds seven lines, each ending in a newline: product name, order number, a
                // fixed source literal, destination name, plan title, then the duration and visa
                // labels rendered with this activity as context.
                String shareText = getString(R.string.travel_insurance) + "\n" +
                    getString(R.string.order_number) + ": " + trackingCode.getText().toString() + "\n" +
                    getString(R.string.source) + ": \u0627\u06cc\u0631\u0627\u0646" + "\n" +
                    getString(R.string.destination) + ": " + searchResult.getDestinationName() + "\n" +
                    searchResult.getTitle() + "\n" +
                    searchInfo.getDurationType().toString(TravelInsuranceBooking.this) + "\n" +
                    searchInfo.getVisaType().toString(TravelInsuranceBooking.this) + "\n";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The subject is the literal "Subject", not a localized string.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // Wrapping the intent in a chooser shows the app picker every time, titled with
                // the share_ticket string.
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_ticket)));
            }
        });
    }
}
