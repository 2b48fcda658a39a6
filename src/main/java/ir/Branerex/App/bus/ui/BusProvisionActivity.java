/*
 * onCreate reads five Intent extras: the passenger, the search form, the chosen bus, the provision
 * reply and the seat numbers. It shows them with the total price. The pay button drives a
 * two-state flow keyed on orderId: with no order it runs BookTask, which posts the booking JSON
 * off the main thread and, when an order id comes back, stores it, shows it as the tracking code
 * and opens payment. The payment dialog reports back through the PaymentCallback methods, which
 * show a loading dialog and log the payment event.
 */
package ir.Branerex.App.bus.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.adapter.BusListAdapter;
import ir.Branerex.App.bus.object.BusProvision;
import ir.Branerex.App.bus.object.BusSearchInfo;
import ir.Branerex.App.bus.object.BusSearchResult;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.OrderPaymentDialog;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last bus booking step: reviews the bus, the passenger, the chosen seats and the price. Pay
 * books the seats once (base_url "bus/book"), which makes an unpaid order, then opens that order's
 * OrderPaymentDialog; later taps reopen the dialog for the same order.
 */
public class BusProvisionActivity extends BaseActivity implements OrderPaymentDialog.PaymentCallback {

	BusSearchInfo searchInfo;
	BusSearchResult searchResult;
	BusProvision provision;
	PassengerInfo passenger;
	/**
	 * Its size is the ticket count in the price, and the list goes into the booking body as a JSON
	 * array.
	 */
	ArrayList<Integer> seats;

	/**
	 * Set once the booking succeeds; null until then.
	 */
	String orderId;
	TextView trackingCode;
	/**
	 * Created in startTicketRequest and dismissed in onTicketResult, so the dialog must call them
	 * in that order.
	 */
	LoadingDialog loadingDialog;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_provision);

		// Every extra is used below without a null check, so the starting Intent must carry all
		// five keys.
		passenger = (PassengerInfo) getIntent().getSerializableExtra("passenger");
		searchInfo = (BusSearchInfo) getIntent().getSerializableExtra("searchInfo");
		searchResult = (BusSearchResult) getIntent().getSerializableExtra("searchResult");
		provision = (BusProvision) getIntent().getSerializableExtra("provision");
		seats = (ArrayList<Integer>) getIntent().getSerializableExtra("seatsNumber");

		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_bus_provision_toolbar);
		setSupportActionBar(toolbar);
		findViewById(R.id.activity_bus_provision_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
		((TextView) findViewById(R.id.activity_bus_provision_toolbar_title)).setTextColor(Splash.themeTextColor);
		ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_bus_provision_toolbar_back_icon);
		backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), Splash.themeTextColor));
		toolbar.findViewById(R.id.activity_bus_provision_toolbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Uses the same bus summary code as BusPassengersList.
		BusPassengersList.showBusInfo(findViewById(R.id.content_bus_info), searchResult, searchInfo);

		((TextView) findViewById(R.id.activity_bus_provision_passenger)).setText(
				passenger.getFirstNamePersian() + " " + passenger.getLastNamePersian());
		((TextView) findViewById(R.id.activity_bus_provision_phone)).setText(passenger.getPrimaryPhone());
		((TextView) findViewById(R.id.activity_bus_provision_seats)).setText(
				getString(R.string.bus_seats_numbers, TextUtils.join(", ", seats)));
		((TextView) findViewById(R.id.activity_bus_provision_price)).setText(
				BusListAdapter.formatPrice(this, (searchResult.getPrice() - searchResult.getDiscount()) * seats.size()));
		trackingCode = (TextView) findViewById(R.id.activity_bus_provision_tracking_code);

		RippleView payment = (RippleView) findViewById(R.id.activity_bus_provision_payment);
		payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// orderId stays null after a refused or failed booking, so the next tap tries to
				// book again.
				if (orderId == null)
					new BookTask().execute();
				else
					openPayment();
			}
		});
	}

	private void openPayment() {
		OrderPaymentDialog paymentDialog = new OrderPaymentDialog(this, orderId);
		paymentDialog.setCallback(this);
		paymentDialog.show();
	}

	/**
	 * {"bus_id", "seats":[n, ...], "passenger":{"first_name", "last_name", "gender",
	 * "national_code", "mobile", "email"}}.
	 */
	private String getBookingJson() {
		JSONObject body = new JSONObject();
		try {
			body.put("bus_id", provision.getBusId());
			// new JSONArray over the Integer list gives a plain number array, e.g. [12, 13].
			body.put("seats", new JSONArray(seats));
			JSONObject person = new JSONObject();
			person.put("first_name", passenger.getFirstNamePersian());
			person.put("last_name", passenger.getLastNamePersian());
			person.put("gender", passenger.getGender());
			// The document id is sent as the national code.
			person.put("national_code", passenger.getDocId());
			person.put("mobile", passenger.getPrimaryPhone());
			person.put("email", passenger.getPrimaryEmail());
			body.put("passenger", person);
		} catch (JSONException ignored) {
		}
		return body.toString();
	}

	/**
	 * Books the seats. The reply is {"order_id"} or, when refused, {"message"}; "" means no reply
	 * arrived.
	 */
	private class BookTask extends AsyncTask<Void, Void, String> {
		LoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(BusProvisionActivity.this);
			progressDialog.setMessage(getString(R.string.message_bus_booking));
			progressDialog.show(BusProvisionActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// The connection must open within 15 seconds, and the reply may take up to 70 before
			// the call fails and returns "".
			builder.connectTimeout(15, TimeUnit.SECONDS);
			builder.readTimeout(70, TimeUnit.SECONDS);
			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), getBookingJson());
			Request.Builder requestBuilder = new Request.Builder()
					.url(getString(R.string.base_url, "bus/book"))
					.post(body);
			// Adds the app's request headers with Splash.authToken.
			Splash.addRequestHeaders(BusProvisionActivity.this, Splash.authToken, requestBuilder);
			try {
				// Any failure, a network error or a null body included, ends in "", so
				// onPostExecute shows the generic error.
				return builder.build().newCall(requestBuilder.build()).execute().body().string();
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// The generic message stays when the reply is "" or is not JSON, since new JSONObject
			// then throws and the exception is ignored.
			String message = getString(R.string.message_error_in_received_data_try_again);
			try {
				JSONObject answer = new JSONObject(result);
				if (answer.has("order_id")) {
					// From here on the pay button reopens payment instead of booking.
					orderId = answer.getString("order_id");
					trackingCode.setText(getString(R.string.bus_order_number, orderId));
					openPayment();
					return;
				}
				// A reply with neither key keeps the generic message.
				message = answer.optString("message", message);
			} catch (Exception ignored) {
			}
			// OK only closes the dialog, and the user stays on this screen to try again.
			final MessageDialog messageDialog = new MessageDialog(BusProvisionActivity.this, message);
			messageDialog.show(BusProvisionActivity.this);
			messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
				}
			});
		}
	}

	@Override
	public void startTicketRequest() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show(this);
		// Logged as REQUEST before the bank answers; onTicketResult logs the outcome.
		EventsManager.logEvent(this, EventsManager.EventType.BUS_PAYMENT, EventsManager.EventResult.REQUEST);
	}

	@Override
	public void onTicketResult(boolean success) {
		loadingDialog.dismiss();
		EventsManager.logEvent(this, EventsManager.EventType.BUS_PAYMENT,
				success ? EventsManager.EventResult.SUCCESS : EventsManager.EventResult.BANK_NOT_PAID);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the slide animation replaces the default exit; the toolbar back
		// arrow comes through here as well.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
