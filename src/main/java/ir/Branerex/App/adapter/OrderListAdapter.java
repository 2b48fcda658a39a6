/*
 * Shows a list of flight orders as cards with the order id, reservation time, route, airline,
 * departure time and a coloured status, and adds show and cancel buttons only for issued orders.
 * The show button runs TicketFetchTask, which reads the order's ticket info, fills requestBody and
 * factorId, and calls sendPaymentRequest; that method posts the body and opens OrderPaymentDialog
 * with the returned ticket code. The cancel button creates a CancelTicketHandler that reports back
 * through the listener methods here. Those methods share loadingDialog: each show or start method
 * creates it and each result method dismisses it, so they rely on a show call coming first.
 */
package ir.Branerex.App.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.FlightAirportObject;
import ir.Branerex.App.flight.object.FlightOrderObject;
import ir.Branerex.App.flight.object.FlightSearchResult;
import ir.Branerex.App.flight.object.FlightTicketObject;
import ir.Branerex.App.flight.server.FlightApi;
import ir.Branerex.App.flight.ui.CancelTicketHandler;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.OrderPaymentDialog;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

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

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder>
		implements OrderPaymentDialog.PaymentCallback, CancelTicketHandler.CancelTicketListener
{
	/**
	 * Holds the handler from the most recent cancel click. The confirm step in onCancelConditions
	 * refunds through this field, so a later cancel click on any row replaces the handler it uses.
	 */
	CancelTicketHandler cancelHandler;
	/**
	 * Shared by the CancelTicketHandler callbacks only. TicketFetchTask shows and dismisses its
	 * own separate LoadingDialog.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Called after the user taps OK on the refund result dialog, whether or not the refund
	 * succeeded, so the owner can reload the list.
	 */
	public interface RefundCallback
	{
		void onOrdersChanged();
	}

	private Context context;
	private ArrayList<FlightOrderObject> orders = new ArrayList<>();
	private RefundCallback refundCallback;
	/**
	 * One formatter shared by every bind, for both the reservation time and the trip date.
	 */
	MBDateTool dateTool = new MBDateTool();
	/**
	 * JSON body for the ticket-code request. TicketFetchTask writes it and sendPaymentRequest
	 * reads it. An order that is neither voucher-only nor ticket-only leaves the previous value in
	 * place and sends no request.
	 */
	String requestBody = "";
	/**
	 * Passed to OrderPaymentDialog as a string. The voucher-only and ticket-only branches of
	 * TicketFetchTask write it; any other case opens no payment dialog.
	 */
	Integer factorId = 0;
	/**
	 * An inner class rather than a static one because the constructor reads the adapter's context
	 * for the cancel button colours.
	 */
	public class OrderViewHolder extends RecyclerView.ViewHolder
	{
		private TextView orderIdText, reserveTimeText, statusText;
		private MyButton showButton, cancelButton;
		private ImageView okImage;
		private TextView flightNumberText, referenceCodeText;

		private TextView codeText, capacityText;

		private TextView airlineText;

		private ImageView logoImage;

		private TextView sourceText, destinationText, departText, arriveText, dateText;
		private View arrowLayout;
		private View returnLayout;

		public OrderViewHolder(View view)
		{
			super(view);

			// Theme colours from Splash are applied once per created holder, not on each bind.
			view.findViewById(R.id.activity_order_list_recycler_order_header1).setBackgroundColor(Splash.themeBackgroundColor);
			((TextView)view.findViewById(R.id.activity_order_list_recycler_order_header1_order)).setTextColor(Splash.themeTextColor);
			((TextView)view.findViewById(R.id.activity_order_list_recycler_order_header1_reserve_time)).setTextColor(Splash.themeTextColor);

			view.findViewById(R.id.activity_order_list_recycler_order_header2).setBackgroundColor(Splash.themeBackgroundColor);
			orderIdText = view.findViewById(R.id.activity_order_list_recycler_order_id);
			orderIdText.setTextColor(Splash.themeTextColor);
			reserveTimeText = view.findViewById(R.id.activity_order_list_recycler_reserve_time);
			reserveTimeText.setTextColor(Splash.themeTextColor);
			statusText = view.findViewById(R.id.activity_order_list_recycler_content_status);
			showButton = view.findViewById(R.id.activity_order_list_recycler_content_show);
			cancelButton = view.findViewById(R.id.activity_order_list_recycler_content_cancel);
			cancelButton.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
			cancelButton.setTextColor(ContextCompat.getColor(context, R.color.white));
			okImage = view.findViewById(R.id.ok_text_view);

			View flightInfoView = view.findViewById(R.id.content_flight_info);
			// The flight info block is forced visible, and most of its fields are looked up inside
			// it. The arrow and return layouts are looked up from the root view.
			flightInfoView.setVisibility(View.VISIBLE);
			flightNumberText = flightInfoView.findViewById(R.id.content_flight_info_flight_number);
			referenceCodeText = flightInfoView.findViewById(R.id.content_flight_info_reference_code);

			codeText = flightInfoView.findViewById(R.id.content_flight_info_code);
			capacityText = flightInfoView.findViewById(R.id.content_flight_info_capacity);

			airlineText = flightInfoView.findViewById(R.id.content_flight_info_airline);

			logoImage = flightInfoView.findViewById(R.id.content_flight_info_logo);

			sourceText = flightInfoView.findViewById(R.id.content_flight_info_source);
			destinationText = flightInfoView.findViewById(R.id.content_flight_info_destination);
			departText = flightInfoView.findViewById(R.id.content_flight_info_depart);
			arriveText = flightInfoView.findViewById(R.id.content_flight_info_arrive);
			dateText = flightInfoView.findViewById(R.id.content_flight_info_date);
			arrowLayout = view.findViewById(R.id.content_flight_info_arrow_layout);
			returnLayout = view.findViewById(R.id.content_flight_info_return_layout);
		}
	}

	public OrderListAdapter(Context context, ArrayList<FlightOrderObject> orders)
	{
		this.context = context;
		// Keeps a reference to the caller's list, not a copy, so changes to that list need the
		// usual notify calls to show up.
		this.orders = orders;
	}

	@Override
	public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// attachToRoot is false because RecyclerView attaches the item view itself.
		View itemView = LayoutInflater.from(context).inflate(R.layout.activity_order_list_recycler_content, parent, false);
		return new OrderViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final OrderViewHolder holder, int position)
	{
		final FlightOrderObject order = orders.get(position);
		// Constructed before getLanguage() is read below. The calendar choice depends on the language code
		// from that instance.
		new GlobalParametersManager(context);

		holder.orderIdText.setText(order.getOrderId());

		long date = order.getReservationTime();
		// A language code of "fa" shows the Persian calendar. Any other value shows the Gregorian
		// one.
		holder.reserveTimeText.setText(GlobalParametersManager.getLanguage().code.equals("fa") ?
				dateTool.fromTimestamp(date, MBDateTool.EDateCalendar.PERSIAN, false).getDateTime() :
				dateTool.fromTimestamp(date, MBDateTool.EDateCalendar.GREGORIAN, false).getDateTime());
		holder.flightNumberText.setVisibility(View.VISIBLE);
		// Joins the company and vehicle codes, for example "IR" and "123" become "IR-123".
		holder.flightNumberText.setText(String.format(Locale.ENGLISH, "%s-%s", order.getCompany_code(), order.getVehicle_code()));
		
		if ((order.getTicket() != null) && (!order.getTicket().isEmpty()))
		{
			holder.referenceCodeText.setVisibility(View.VISIBLE);
			holder.referenceCodeText.setText(String.format(Locale.ENGLISH, "%s: %s", context.getString(R.string.status_referenced_code), order.getTicket()));
		}
		else
		{
			// INVISIBLE keeps the reference line's space, so cards with and without a ticket keep
			// the same layout.
			holder.referenceCodeText.setVisibility(View.INVISIBLE);
		}
		
		// Local orders take city names from string resources named in Splash.localCityResNames,
		// and other orders take the city from Splash.airports. Either lookup is skipped when its
		// map is null.
		boolean local = "local".equals(order.getScope());
		
		String sourceCityEn = null, sourceCityFa = null, destinationCityEn =	null, destinationCityFa = null;
		if (local)
		{
			if (Splash.localCityResNames != null)
			{
				int resId = context.getResources().getIdentifier(Splash.localCityResNames.get(order.getSource()), "string", context.getPackageName());
				// getIdentifier returns 0 when no such string exists. The name then becomes ""
				// rather than null, which still takes precedence below.
				if (resId != 0)
					sourceCityFa = context.getString(resId);
				else
					sourceCityFa = "";
			}
		}
		else
		{
			if (Splash.airports != null)
			{
				FlightAirportObject airportObject = Splash.airports.get(order.getSource());
				sourceCityEn = airportObject != null ? airportObject.getCity() : null;
			}
		}
		// The local name wins over the airport city. When both are null the text ends after the
		// dash, for example "THR - ".
		String sourceCity = sourceCityFa != null ? sourceCityFa : sourceCityEn;
		holder.sourceText.setText(String.format(Locale.ENGLISH, "%s - %s",order.getSource(), sourceCity != null ? sourceCity : ""));

		// Same lookup as for the source, applied to the destination code.
		if (local)
		{
			if (Splash.localCityResNames != null)
			{
				int resId = context.getResources().getIdentifier(Splash.localCityResNames.get(order.getDestination()), "string", context.getPackageName());
				if (resId != 0)
					destinationCityFa = context.getString(resId);
				else
					destinationCityFa = "";
			}
		}
		else
		{
			if (Splash.airports != null)
			{
				FlightAirportObject airportObject = Splash.airports.get(order.getDestination());
				destinationCityEn = airportObject != null ? airportObject.getCity() : null;
			}
		}
		String destinationCity = destinationCityFa != null ? destinationCityFa : destinationCityEn;
		holder.destinationText.setText(String.format(Locale.ENGLISH, "%s - %s", order.getDestination(), destinationCity != null ? destinationCity : ""));

		// The trip date is formatted here with the same "fa" choice between the Persian and
		// Gregorian calendars as the reservation time.
		holder.codeText.setText(GlobalParametersManager.getLanguage().code.equals("fa") ?
				dateTool.fromTimestamp(order.getTrip_date(), MBDateTool.EDateCalendar.PERSIAN, true).getFullDate(dateTool, false, true, false) :
				dateTool.fromTimestamp(order.getTrip_date(), MBDateTool.EDateCalendar.GREGORIAN, true).getFullDate(dateTool, false, true, false));

		//region capacity
		FlightSearchResult.EProviderType providerType = FlightSearchResult.EProviderType.asEnumValue(order.getFlight_type());
		// Cleared first so a recycled holder keeps no old label. An unrecognised flight type, for
		// which asEnumValue returns null, stays blank.
		holder.capacityText.setText("");
		if (providerType == FlightSearchResult.EProviderType.CHARTER)
		{
			holder.capacityText.setText(context.getString(R.string.charter));
		}
		else if (providerType != null)
		{
			holder.capacityText.setText(context.getString(R.string.systemic));
		}
		//endregion capacity

		//region airline
		HashMap<String, String> airlinesEng = local ? Splash.localAirlines : Splash.foreignAirlineNames;
		// A missing map gives "". A company code that is absent from the map passes null, which a
		// TextView shows as empty.
		holder.airlineText.setText(airlinesEng == null ? "" : airlinesEng.get(order.getCompany_code()));
		// Picasso loads the logo asynchronously from a URL built from the company code.
		Picasso.with(context)
				.load(context.getString(R.string.airlines_logo_url, order.getCompany_code()))
				.into(holder.logoImage);
		//endregion airline

		//region departure arrival
		String depTime = order.getDepart();
		// depart is expected as an HHMM string, for example "0830" becomes "08:30". A string
		// shorter than four characters makes substring throw.
		holder.departText.setText(depTime.substring(0, 2) + ":" + depTime.substring(2, 4));
		// Arrival, arrow, date and return views are hidden, so each card shows a single departure
		// time.
		holder.arriveText.setVisibility(View.GONE);
		holder.arrowLayout.setVisibility(View.GONE);
		//endregion departure arrival

		holder.dateText.setVisibility(View.GONE);
		holder.returnLayout.setVisibility(View.GONE);

		// Status text; green marks normal progress, red marks errors
		boolean success;
		// Each known code sets a label and a flag that picks green or red. Any other code falls to
		// default, for example 999 shows "<label>: 999" in red.
		switch (order.getStatus())
		{
			case 100:
				holder.statusText.setText(context.getString(R.string.status_refunded));
				success = true;
				break;
			case 101:
			case 105:
				holder.statusText.setText(context.getString(R.string.status_in_refunding));
				success = true;
				break;
			case 10:
				holder.statusText.setText(context.getString(R.string.status_in_provision));
				success = true;
				break;
			case 110:
				holder.statusText.setText(context.getString(R.string.status_error_in_booking));
				success = false;
				break;
			case 20:
				holder.statusText.setText(context.getString(R.string.status_provisioned));
				success = true;
				break;
			case 25:
				holder.statusText.setText(context.getString(R.string.status_provision_error));
				success = false;
				break;
			case 30:
				holder.statusText.setText(context.getString(R.string.status_pending));
				success = false;
				break;
			case 40:
				holder.statusText.setText(context.getString(R.string.status_issuing_in_progress));
				success = true;
				break;
			case 45:
				holder.statusText.setText(context.getString(R.string.status_issuing_error));
				success = false;
				break;
			case 49:
				holder.statusText.setText(context.getString(R.string.status_reserve_pnr));
				success = true;
				break;
			case 50:
				holder.statusText.setText(context.getString(R.string.status_issued));
				success = true;
				break;
			case 60:
				holder.statusText.setText(context.getString(R.string.status_ticket_in_progress));
				success = true;
				break;
			case 70:
				holder.statusText.setText(context.getString(R.string.status_ticket_issued));
				success = true;
				break;
			case 80:
				holder.statusText.setText(context.getString(R.string.status_ignore));
				success = false;
				break;
			case 90:
				holder.statusText.setText(context.getString(R.string.status_canceled));
				success = false;
				break;
			case 102:
				holder.statusText.setText(context.getString(R.string.status_refaund_pending));
				success = true;
				break;
			case 106:
				holder.statusText.setText(context.getString(R.string.status_amend_request));
				success = true;
				break;
			case 107:
				holder.statusText.setText(context.getString(R.string.status_ticket_number_error));
				success = false;
				break;
			case 108:
				holder.statusText.setText(context.getString(R.string.status_duplicated_name));
				success = false;
				break;
			case 113:
				holder.statusText.setText(context.getString(R.string.status_pid_error));
				success = false;
				break;
			case 114:
				holder.statusText.setText(context.getString(R.string.status_change_price));
				success = false;
				break;
			case 115:
				holder.statusText.setText(context.getString(R.string.status_user_cancelled));
				success = false;
				break;
			case 116:
				holder.statusText.setText(context.getString(R.string.status_bank_error));
				success = false;
				break;
			case 117:
				holder.statusText.setText(context.getString(R.string.status_bank_success));
				success = true;
				break;
			default:
				success = false;
				holder.statusText.setText(context.getString(R.string.status_issue_status_code) + ": " + order.getStatus());
		}
		
		if (success)
			holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.green));
		else
			holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red));

		// Only status 50 shows the ok image and both buttons. Every other status hides them, which
		// also resets recycled holders.
		if (order.getStatus() == 50)
		{
			holder.okImage.setVisibility(View.VISIBLE);
			holder.showButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.okImage.setVisibility(View.GONE);
			holder.showButton.setVisibility(View.GONE);
			holder.cancelButton.setVisibility(View.GONE);
		}

		String orderID = order.getOrderId();

		// This must run after the status block. An empty order id makes the show button INVISIBLE
		// even for status 50; otherwise it keeps the visibility set above.
		holder.showButton.setVisibility(!orderID.isEmpty() ? holder.showButton.getVisibility() : View.INVISIBLE);
		holder.showButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new task with the auth token current at tap time.
				new TicketFetchTask(Splash.authToken, order.getOrderId()).execute();
			}
		});


		holder.cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A new handler is made per tap with this adapter as its listener. Its progress
				// and results arrive through the override methods below.
				cancelHandler = new CancelTicketHandler(context, order.getOrderId());
				cancelHandler.setListener(OrderListAdapter.this);
				cancelHandler.loadRefundPolicy();
			}
		});
	}

	/**
	 * onPreExecute shows the loading dialog. doInBackground runs the GET off the main thread.
	 * onPostExecute dismisses the dialog and parses the result on the main thread.
	 */
	private class TicketFetchTask extends AsyncTask<Void, String, String> {
		private String apiKey;
		private String orderId;
		private LoadingDialog loadingDialog;


		public TicketFetchTask(String apiKey, String orderId) {
			this.apiKey = apiKey;
			this.orderId = orderId;
			this.loadingDialog = new LoadingDialog(context);
		}

		@Override
		protected String doInBackground(Void... params) {
			OkHttpClient okHttpClient = new OkHttpClient();
			// The URL comes from the tour_url string with the path Payments/GetTicket/<orderId>.
			String url = context.getString(R.string.tour_url, "Payments/GetTicket/" + orderId);

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			requestBuilder.get();
			Splash.addRequestHeaders(context, apiKey, requestBuilder);
			Request request = requestBuilder.build();
			try {
				Response response = okHttpClient.newCall(request).execute();
				return response.body().string();
			} catch (Exception e) {
				// Any failure, network or a missing body, returns "{}". That parses, then fails
				// the key reads below, and ends in the error dialog.
				return new JSONObject().toString();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
			try {

				// A body that is not JSON throws JSONException here. The outer catch then only
				// logs an event and shows no dialog.
				JSONObject jsonObject = new JSONObject(result);
				boolean hasHotelVoucher = false;
				boolean hasVehicleTicket = false;
				// This local shadows the adapter field, which is assigned explicitly through
				// OrderListAdapter.this.
				int factorId = 0;
				try{

					// All three keys are required. If any read throws, every value is reset, so a
					// partial response counts as neither case.
					hasHotelVoucher = jsonObject.getBoolean("hasHotelVoucher");
					hasVehicleTicket = jsonObject.getBoolean("hasVehicleTicket");
					factorId = jsonObject.getInt("officialFactorId");
				} catch (Exception e) {
					// Incomplete response: treat as neither voucher nor ticket
					hasHotelVoucher = false;
					hasVehicleTicket = false;
					factorId = 0;
				}

				// requestBody is rebuilt only when exactly one flag is true. When both or neither
				// are true (or the fetch failed) there is no ticket to ask for, and no request is
				// sent.
				if (Objects.equals(hasHotelVoucher, true) && Objects.equals(hasVehicleTicket, false)) {
					// The voucher and ticket bodies differ only in _type. factor_id is the
					// officialFactorId read above.
					JSONObject voucherBody = new JSONObject();
					voucherBody.put("fakhar_api", true);
					voucherBody.put("_type", "tour_voucher");
					voucherBody.put("print_fee", Splash.printFee);
					voucherBody.put("factor_id", factorId);

					requestBody = voucherBody.toString();
					// The field is set before sendPaymentRequest because its async onResponse
					// reads factorId later.
					OrderListAdapter.this.factorId = factorId;
				}
				else if (Objects.equals(hasHotelVoucher, false) && Objects.equals(hasVehicleTicket, true)) {
					JSONObject voucherBody = new JSONObject();
					voucherBody.put("fakhar_api", true);
					voucherBody.put("_type", "tour_ticket");
					voucherBody.put("print_fee", Splash.printFee);
					voucherBody.put("factor_id", factorId);

					requestBody = voucherBody.toString();
					OrderListAdapter.this.factorId = factorId;
				}
				else {
					MessageDialog dialog = new MessageDialog(context, context.getString(R.string.message_error_in_received_data_try_again));
					dialog.show(context);
					dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					return;
				}

				// Request the ticket code with the prepared body
				sendPaymentRequest();
			} catch (JSONException e) {
				// Reached when parsing the result or a put fails. It logs the event but shows no
				// message to the user.
				EventsManager.logEvent(context, EventsManager.EventType.HOTEL_PAYMENT, EventsManager.EventResult.BANK_NOT_PAID);
			}
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show(context);
		}
	}

	/**
	 * A new client is built for each call. An interceptor adds the app headers with
	 * Splash.authToken to every request it sends.
	 */
	private void sendPaymentRequest() {
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		// Both the read and connect timeouts are 60 seconds.
		clientBuilder.readTimeout(60, TimeUnit.SECONDS);
		clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
		clientBuilder.addInterceptor(chain -> {
			Request originalRequest = chain.request();

			Request.Builder builder = originalRequest.newBuilder();
			// Headers are added using Splash.authToken read at send time, not the apiKey that
			// TicketFetchTask was given.
			Splash.addRequestHeaders(context, Splash.authToken, builder);

			Request request = builder.build();
			return chain.proceed(request);
		});

		OkHttpClient client = clientBuilder.build();

		Retrofit.Builder builder = new Retrofit.Builder();
		builder.baseUrl(context.getString(R.string.base_url, ""));
		builder.addConverterFactory(GsonConverterFactory.create());
		builder.client(client);

		Retrofit retrofit = builder.build();

		FlightApi service = retrofit.create(FlightApi.class);

		// Sends whatever the requestBody field holds at this moment, which TicketFetchTask set
		// just before calling.
		RequestBody requestBody_ = RequestBody.create(MediaType.parse("application/json"), requestBody);

		Call<FlightTicketObject> call = service.getTicketCode(requestBody_);
		// enqueue runs the call in the background. Retrofit on Android delivers these callbacks on
		// the main thread, so they can show dialogs.
		call.enqueue(new Callback<FlightTicketObject>()
		{
			@Override
			public void onFailure(Call<FlightTicketObject> call, Throwable t)
			{
				// Network failures show the error message without logging an event.
				MessageDialog dialog = new MessageDialog(context, context.getString(R.string.message_error_in_received_data_try_again));
				dialog.show(context);
				dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onResponse(Call<FlightTicketObject> call, retrofit2.Response<FlightTicketObject> response)
			{
				// Only 200 counts as success; any other status, 201 included, takes the error
				// branch. factorId is passed as text, for example 4521 becomes "4521".
				if (response.code() == 200)
				{
					String ticketCode = response.body().getTicket_code();
					OrderPaymentDialog orderPaymentDialog = new OrderPaymentDialog(context, String.valueOf(factorId), ticketCode);
					orderPaymentDialog.setCallback(OrderListAdapter.this);
					orderPaymentDialog.show();
				}
				else
				{
					// Non-200 replies are logged as a payment error before the message is shown.
					EventsManager.logEvent(context, EventsManager.EventType.HOTEL_PAYMENT, EventsManager.EventResult.ERROR);
					MessageDialog dialog = new MessageDialog(context, context.getString(R.string.message_error_in_received_data_try_again));
					dialog.show(context);
					dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		});
	}

	public void setRefundCallback(RefundCallback refundCallback) {
		// Optional. When it is null, a refund completes without notifying anyone.
		this.refundCallback = refundCallback;
	}

	@Override
	public void onTicketResult(boolean ok)
	{
		// Only closes the progress dialog that startTicketRequest opened; the ok flag is not used.
		loadingDialog.dismiss();
	}

	@Override
	public void onCancelConditions(boolean ok, String message)
	{
		// Closes the dialog from showRefundPolicyProgress, then needs two accepts, conditions and
		// then confirmation, before any refund is sent.
		loadingDialog.dismiss();
		if (ok)
		{
			YesNoDialog conditionsDialog = new YesNoDialog(context);
			conditionsDialog.setTitle(context.getString(R.string.canceling_condition));
			conditionsDialog.setMessage(message);
			conditionsDialog.show(context);
			conditionsDialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					conditionsDialog.dismiss();
					YesNoDialog confirmDialog = new YesNoDialog(context);
					confirmDialog.setTitle(context.getString(R.string.refund_ticket));
					confirmDialog.setMessage(context.getString(R.string.message_are_you_sure));
					confirmDialog.show(context);
					confirmDialog.getAcceptButton().setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							confirmDialog.dismiss();
							// Refunds through the field, which points at the handler from the
							// latest cancel click.
							cancelHandler.refund();
						}
					});
					confirmDialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					});
				}
			});
			conditionsDialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					conditionsDialog.dismiss();
				}
			});
		}
		else
		{
			// An empty failure message is replaced with a generic retry text so the dialog is
			// never blank.
			if (message.isEmpty())
				message = context.getString(R.string.message_error_while_sending_request_try_again);
			MessageDialog dialog = new MessageDialog(context, message);
			dialog.setTitle(context.getString(R.string.canceling_condition));
			dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show(context);
		}
	}

	@Override
	public void showRefundPolicyProgress()
	{
		// Each show method creates a new LoadingDialog and replaces the field, so the next result
		// method dismisses only the newest one.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setMessage(context.getString(R.string.receiving_refund_policy));
		loadingDialog.show(context);
	}

	@Override
	public void onRefundResult(boolean ok, String message)
	{
		loadingDialog.dismiss();
		// A successful refund shows the handler's message as given. Only a failure with an empty
		// message gets the default text.
		if (!ok && message.isEmpty())
			message = context.getString(R.string.problem_refunding_ticket);
		MessageDialog dialog = new MessageDialog(context, message);
		dialog.setTitle(context.getString(R.string.refund_ticket));
		dialog.show(context);
		dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Runs when OK is tapped on either outcome, so the owner reloads even after a
				// failed refund.
				if (refundCallback != null)
					refundCallback.onOrdersChanged();
			}
		});
	}

	@Override
	public void startTicketRequest()
	{
		loadingDialog = new LoadingDialog(context);
		// Unlike the other progress methods, no message is set.
		loadingDialog.show(context);
	}

	@Override
	public void showRefundProgress()
	{
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setMessage(context.getString(R.string.refunding_ticket));
		loadingDialog.show(context);
	}

	@Override
	public int getItemCount()
	{
		// Counts the list passed to the constructor.
		return orders.size();
	}
}
