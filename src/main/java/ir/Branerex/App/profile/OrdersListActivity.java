/*
 * Shows the signed-in user's orders of one product type (flight, hotel, train, bus or travel
 * insurance) within a creation-time window. onCreate reads the type from the launching intent,
 * themes the toolbar, sets both date bounds, wires the two date pickers and the search button, and
 * then runs a first load. loadOrders packs startTime and endTime into a JSON body, puts the screen
 * into a loading state and hands off to the per-type loader. That loader starts an inner task
 * subclass whose onPostExecute re-enables search, logs the outcome, and shows either a no-record
 * message or the reversed list in a fresh adapter. The view fields and the two millisecond bounds
 * are shared by the pickers, the loaders and these callbacks.
 */
package ir.Branerex.App.profile;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.wang.avi.AVLoadingIndicatorView;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.adapter.BusOrdersAdapter;
import ir.Branerex.App.bus.object.BusOrderObject;
import ir.Branerex.App.busorders.server.BusOrdersRequest;
import ir.Branerex.App.flight.object.FlightOrderObject;
import ir.Branerex.App.flight.server.FlightOrderTask;
import ir.Branerex.App.adapter.OrderListAdapter;
import ir.Branerex.App.hotelorders.adapter.HotelOrdersAdapter;
import ir.Branerex.App.hotelorders.server.HotelOrdersRequest;
import ir.Branerex.App.insuranceorders.adapter.InsuranceOrdersAdapter;
import ir.Branerex.App.insuranceorders.server.InsuranceOrdersRequest;
import ir.Branerex.App.localhotel.object.HotelLocalOrderObject;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.train.object.TrainOrderObject;
import ir.Branerex.App.trainorders.adapter.TrainOrdersAdapter;
import ir.Branerex.App.trainorders.server.TrainOrdersRequest;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceOrderObject;
import ir.Branerex.App.ui.CalendarSettings;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.global.BaseActivity;
import ir.Branerex.App.ui.datepicker.DateSelectListener;
import ir.Branerex.App.ui.datepicker.SlideDayTimePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersListActivity extends BaseActivity implements OrderListAdapter.RefundCallback, BusOrdersAdapter.BusOrdersListener, HotelOrdersAdapter.HotelOrdersListener {

    /**
     * Intent extra key whose int value must be a Splash.AppType ordinal; onCreate indexes
     * AppType.values() with it.
     */
    public static String orderTypeExtra = "orderType";

    AVLoadingIndicatorView progressIndicator;
    RecyclerView recyclerView;
    TextView statusText;
    /**
     * Only one of these five adapters is ever filled per activity instance, because orderType is
     * fixed in onCreate. A new instance replaces the old one on every non-empty result of that
     * type.
     */
    OrderListAdapter flightAdapter;
    TrainOrdersAdapter trainAdapter;
    HotelOrdersAdapter hotelAdapter;
    BusOrdersAdapter busAdapter;
    InsuranceOrdersAdapter insuranceAdapter;

    Button searchButton;
    TextView startDateView, endDateView;
    /**
     * Epoch milliseconds from dateTool.toMillis, sent unchanged as creation_time_start and
     * creation_time_end. Both pickers rewrite them, and the search button or an onOrdersChanged
     * callback reads them on the next load.
     */
    long startTime, endTime;
    MBDateTool dateTool = new MBDateTool();
    CalendarSettings appSettings;
    /**
     * Overwritten in onCreate from the intent; FLIGHT is also the fallback when the extra is
     * absent.
     */
    Splash.AppType orderType = Splash.AppType.FLIGHT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        appSettings = new CalendarSettings(this);

        // A missing extra yields FLIGHT.ordinal(), so a bare launch lists flight orders. A caller
        // passing, say, AppType.BUS.ordinal() gets bus orders. An int outside the values() range
        // throws ArrayIndexOutOfBoundsException here, before any view is bound.
        orderType = Splash.AppType.values()[getIntent().getIntExtra(orderTypeExtra, Splash.AppType.FLIGHT.ordinal())];
        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.activity_order_list_progress);
        statusText = (TextView) findViewById(R.id.activity_order_list_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_order_list_toolbar);
        setSupportActionBar(toolbar);

        // Theme colour held statically on Splash; used here only to tint the back arrow so it
        // matches the title text.
        int textColor = Splash.themeTextColor;

        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_order_list_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), textColor));
        RippleView back = (RippleView) toolbar.findViewById(R.id.activity_order_list_toolbar_back);
        // The toolbar back control goes through onBackPressed so that it plays the same slide-out
        // animation as the hardware back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.activity_order_list_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_order_list_toolbar_title)).setTextColor(Splash.themeTextColor);

        // The title is picked per order type. A type not listed in this switch keeps the empty
        // initial string, so the toolbar shows no title.
        TextView title = (MyTextTextView) toolbar.findViewById(R.id.activity_order_list_toolbar_title);
        String text = "";
        switch (orderType) {
            case FLIGHT:
                text = getString(R.string.flight_orders_list);
                break;
            case HOTEL:
                text = getString(R.string.hotel_orders_list);
                break;
            case TRAIN:
                text = getString(R.string.train_orders_list);
                break;
            case BUS:
                text = getString(R.string.bus_orders_list);
                break;
            case TRAVEL_INSURANCE:
                text = getString(R.string.insurance_orders_list);
                break;
        }
        title.setText(text);

        // The list stays hidden from here on: loadOrders sets it GONE, and only a task with a
        // non-empty result makes it VISIBLE.
        recyclerView = (RecyclerView) findViewById(R.id.activity_order_list_recycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ((TextView) findViewById(R.id.content_report_range_date_start_label)).setTextColor(Splash.themeTextColor);
        ((TextView) findViewById(R.id.content_report_range_date_end_label)).setTextColor(Splash.themeTextColor);

        startDateView = (MyTextTextView) findViewById(R.id.content_report_range_date_start);
        endDateView = (MyTextTextView) findViewById(R.id.content_report_range_date_end);

        // The default start date is built in whichever calendar the app setting selects, so the
        // label text matches what the picker will show. The end date below is built with the same
        // arguments, so both bounds start on the same day.
        MBDate startDate;
        if (appSettings.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN) {
            startDate = dateTool.getPersianDate(6, 0);
        } else {
            startDate = dateTool.getGregorianDate(6, 0);
        }
        // The bound is stored as millis, not as an MBDate, so the request body does not depend on
        // the calendar type.
        startTime = dateTool.toMillis(startDate);
        startDateView.setText(startDate.getDate());

        // Opens the picker at the current startTime, converted into the calendar currently chosen
        // in settings. If the setting changed since the last pick, the same instant is shown in
        // the new calendar.
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isShamsi = appSettings.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ;
                MBDate date = dateTool.fromMillis(startTime, isShamsi ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN ,true);

                SlideDayTimePicker.Builder builder = new SlideDayTimePicker.Builder(getSupportFragmentManager());
                builder.withListener(new DateSelectListener() {
                    @Override
                    public void onDateSelected(RangeDateAdapter.CalendarType  calendarType  , int year, int month, int day) {
                        // The picker reports its own calendar type with year, month and day. The
                        // MBDate is built in that calendar and converted back to millis, keeping
                        // startTime calendar-neutral.
                        MBDate nDate = new MBDate(calendarType == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, year, month, day);
                        startTime = dateTool.toMillis(nDate);
                        startDateView.setText(nDate.getDate());

                        // Stops the range from inverting. If the new start is at or after the end,
                        // the end is rebuilt from the picked date with addDays and a zero offset,
                        // and both its millis and its label are replaced. Example: end is on the
                        // 10th and the user picks the 12th as start; endTime <= startTime holds,
                        // so the end moves to the 12th as well.
                        if (endTime <= startTime) {
                            nDate = dateTool.addDays(nDate,0);
                            endTime = dateTool.toMillis(nDate);
                            endDateView.setText(nDate.getDate());
                        }
                    }
                });
                // The picker is seeded with the date converted above, so it opens on the current
                // bound rather than on today.
                builder.withDate(date);
                builder.withRestrictNow(false);
                builder.withCalendarType(appSettings.getCalendarType());
                builder.withMultiLanguage(false);
                builder.build().show();
            }
        });

        MBDate endDate;
        if (appSettings.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN) {
            endDate = dateTool.getPersianDate(6, 0);
        } else {
            endDate = dateTool.getGregorianDate(6, 0);
        }
        endTime = dateTool.toMillis(endDate);
        endDateView.setText(endDate.getDate());
        // Mirror of the start picker, seeded from endTime. Picking a date only updates the bound
        // and its label; nothing reloads until search is pressed.
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isShamsi = appSettings.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ;
                MBDate date = dateTool.fromMillis(endTime, isShamsi ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN ,true);

                SlideDayTimePicker.Builder builder = new SlideDayTimePicker.Builder(getSupportFragmentManager());
                builder.withListener(new DateSelectListener() {
                    @Override
                    public void onDateSelected(RangeDateAdapter.CalendarType  calendarType  , int year, int month, int day) {
                        MBDate nDate = new MBDate(calendarType == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, year, month, day);
                        endTime = dateTool.toMillis(nDate);
                        endDateView.setText(nDate.getDate());

                        // Symmetric guard: an end at or before the start drags the start to the
                        // picked date. The comparison uses <=, so equal bounds also rewrite the
                        // other label.
                        if (endTime <= startTime) {
                            nDate = dateTool.addDays(nDate,0);
                            startTime = dateTool.toMillis(nDate);
                            startDateView.setText(nDate.getDate());
                        }
                    }
                });
                builder.withDate(date);
                builder.withRestrictNow(false);
                builder.withCalendarType(appSettings.getCalendarType());
                builder.withMultiLanguage(false);
                builder.build().show();
            }
        });

        searchButton = (Button) findViewById(R.id.content_report_range_date_search);
        // Runs the same load as onCreate using whatever bounds the pickers left. The button is
        // disabled inside loadOrders until the result arrives.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOrders();
            }
        });

        // The first load runs on the default range, so the screen opens with results without any
        // user action.
        loadOrders();
    }

    /**
     * Single entry point for every load: onCreate, the search button and onOrdersChanged all call
     * it. Each call builds a new JSON body and a new task, so repeated calls issue repeated
     * requests.
     */
    private void loadOrders() {
        JSONObject jo = new JSONObject();
        try {
            // These keys carry the millisecond bounds to the request classes as a JSON string. If
            // put throws, the exception is only printed and the request continues with whatever
            // keys were added.
            jo.put("creation_time_start", startTime);
            jo.put("creation_time_end", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Disabling search stops the button from starting overlapping requests. Every task's
        // onPostExecute re-enables it, and so does the default branch below, because no task
        // starts there.
        searchButton.setEnabled(false);
        // Loading state: list hidden, spinner and please-wait text shown. Each result path below
        // must undo the parts it needs.
        recyclerView.setVisibility(View.GONE);
        progressIndicator.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.please_wait));

        // Only these five types have a loader. Each branch logs a REQUEST event before starting
        // its task; any other type has no orders to load.
        switch (orderType) {
            case FLIGHT:
                loadFlightOrders(jo.toString());
                break;

            case HOTEL:
                loadHotelOrders(jo.toString());
                break;

            case TRAIN:
                loadTrainOrders(jo.toString());
                break;

            case BUS:
                loadBusOrders(jo.toString());
                break;

            case TRAVEL_INSURANCE:
                loadInsuranceOrders(jo.toString());
                break;

            // No task starts for this type, so the loading state is undone here directly. The
            // status text stays visible and shows the no-record message.
            default:
                searchButton.setEnabled(true);
                progressIndicator.setVisibility(View.GONE);
                statusText.setText(getString(R.string.no_record_found));
        }
    }

    /**
     * The REQUEST event is logged before the task starts. The task later logs ERROR or SUCCESS
     * under the same event type, so each load is logged as a request followed by its result.
     */
    private void loadHotelOrders(String dateJson) {
        EventsManager.logEvent(this, EventsManager.EventType.USER_HOTEL_ORDERS_LIST, EventsManager.EventResult.REQUEST);

        new HotelOrdersTask(dateJson).execute();
    }

    /**
     * Inner class, so onPostExecute can reach the activity's views and fields directly. The
     * constructor passes the activity, the static auth token and the JSON range to the request
     * class.
     */
    private class HotelOrdersTask extends HotelOrdersRequest {
        public HotelOrdersTask(String dateRange) {
            super(OrdersListActivity.this, Splash.authToken, dateRange);
        }

        @Override
        protected void onPostExecute(ArrayList<HotelLocalOrderObject> orders) {
            searchButton.setEnabled(true);

            // On failure the list stays hidden from loadOrders, and only the spinner is cleared;
            // the status text already visible now reads no-record.
            if (orders == null) {
                progressIndicator.setVisibility(View.GONE);
                statusText.setText(getString(R.string.no_record_found));

                EventsManager.logEvent(OrdersListActivity.this, EventsManager.EventType.USER_HOTEL_ORDERS_LIST, EventsManager.EventResult.ERROR);
            } else {
                EventsManager.logEvent(OrdersListActivity.this, EventsManager.EventType.USER_HOTEL_ORDERS_LIST, EventsManager.EventResult.SUCCESS);

                // An empty result still logs SUCCESS, because the request itself worked.
                if (orders.size() == 0) {
                    progressIndicator.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.no_record_found));
                } else {
                    progressIndicator.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Reversed in place before the adapter is built. For example, [A, B, C]
                    // arrives at the adapter as [C, B, A].
                    Collections.reverse(orders);
                    hotelAdapter = new HotelOrdersAdapter(OrdersListActivity.this, orders);
                    // The activity is the hotel listener, so an adapter-side change can lead back
                    // to onOrdersChanged and a full reload.
                    hotelAdapter.setListener(OrdersListActivity.this);
                    recyclerView.setAdapter(hotelAdapter);
                    hotelAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                    // This sort runs after the adapter is attached and notified, on the same list
                    // object passed to it. The comparator orders by descending numeric id: ids
                    // "12" and "7" compare as 12 > 7, so 12 comes first, where string order would
                    // put "7" after "12". A non-numeric id makes Integer.parseInt throw
                    // NumberFormatException.
                    Collections.sort(orders, new Comparator<HotelLocalOrderObject>() {
                        @Override
                        public int compare(HotelLocalOrderObject lhs, HotelLocalOrderObject rhs) {
                            return Integer.parseInt(lhs.getOrderId()) > Integer.parseInt(rhs.getOrderId()) ? -1 : (Integer.parseInt(lhs.getOrderId()) < Integer.parseInt(rhs.getOrderId()) ) ? 1 : 0;
                        }
                    });
                }
            }
        }
    }

    /**
     * Public, unlike the hotel loader. It logs the flight REQUEST event and starts a
     * FlightOrdersTask with the same JSON range string.
     */
    public void loadFlightOrders(String dateJson) {
        EventsManager.logEvent(this, EventsManager.EventType.USER_FLIGHT_ORDERS_LIST, EventsManager.EventResult.REQUEST);

        new FlightOrdersTask(dateJson).execute();
    }

    public void loadBusOrders(String dateJson) {
        EventsManager.logEvent(this, EventsManager.EventType.USER_BUS_ORDERS_LIST, EventsManager.EventResult.REQUEST);

        new BusOrdersTask(dateJson).execute();
    }

    public void loadInsuranceOrders(String dateJson) {
        EventsManager.logEvent(this, EventsManager.EventType.USER_INSURANCE_ORDERS_LIST, EventsManager.EventResult.REQUEST);

        new InsuranceOrdersTask(dateJson).execute();
    }

    public void loadTrainOrders(String dateJson) {
        EventsManager.logEvent(this, EventsManager.EventType.USER_TRAIN_ORDERS_LIST, EventsManager.EventResult.REQUEST);

        new TrainOrdersTask(dateJson).execute();
    }

    /**
     * The back transition is overridden after the default back handling runs. The toolbar back
     * control also ends up here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Callback the adapters use after an order changes. It reloads with the current bounds, along
     * the same path as the search button, and so replaces the adapter.
     */
    @Override
    public void onOrdersChanged() {
        loadOrders();
    }

    /**
     * Same flow as the hotel task, but the adapter receives this activity as its refund callback,
     * not as a listener.
     */
    private class FlightOrdersTask extends FlightOrderTask {
        public FlightOrdersTask(String dateRange) {
            super(OrdersListActivity.this, Splash.authToken, dateRange);
        }

        @Override
        protected void onPostExecute(ArrayList<FlightOrderObject> orders) {
            searchButton.setEnabled(true);

            if (orders == null) {
                progressIndicator.setVisibility(View.GONE);
                statusText.setText(getString(R.string.no_record_found));

                EventsManager.logEvent(OrdersListActivity.this, EventsManager.EventType.USER_FLIGHT_ORDERS_LIST, EventsManager.EventResult.ERROR);
            } else {
                EventsManager.logEvent(OrdersListActivity.this, EventsManager.EventType.USER_FLIGHT_ORDERS_LIST, EventsManager.EventResult.SUCCESS);

                if (orders.size() == 0) {
                    progressIndicator.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.no_record_found));
                } else {
                    progressIndicator.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Reversal and the later descending-id sort follow the same steps as in the
                    // hotel task: reverse, attach, notify, scroll to top, then sort.
                    Collections.reverse(orders);
                    flightAdapter = new OrderListAdapter(OrdersListActivity.this, orders);
                    flightAdapter.setRefundCallback(OrdersListActivity.this);
                    recyclerView.setAdapter(flightAdapter);
                    flightAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                    Collections.sort(orders, new Comparator<FlightOrderObject>() {
                        @Override
                        public int compare(FlightOrderObject lhs, FlightOrderObject rhs) {
                            return Integer.parseInt(lhs.getOrderId()) > Integer.parseInt(rhs.getOrderId()) ? -1 : (Integer.parseInt(lhs.getOrderId()) < Integer.parseInt(rhs.getOrderId()) ) ? 1 : 0;
                        }
                    });
                }
            }
        }
    }

    /**
     * Same flow as the hotel task. BusOrdersAdapter receives this activity as its bus listener,
     * which is why the class implements BusOrdersListener.
     */
    private class BusOrdersTask extends BusOrdersRequest {
        public BusOrdersTask(String dateRange) {
            super(OrdersListActivity.this, Splash.authToken, dateRange);
        }

        @Override
        protected void onPostExecute(ArrayList<BusOrderObject> orders) {
            searchButton.setEnabled(true);

            if (orders == null) {
                progressIndicator.setVisibility(View.GONE);
                statusText.setText(getString(R.string.no_record_found));

                EventsManager.logEvent(OrdersListActivity.this, EventsManager.EventType.USER_BUS_ORDERS_LIST, EventsManager.EventResult.ERROR);
            } else {
                EventsManager.logEvent(OrdersListActivity.this, EventsManager.EventType.USER_BUS_ORDERS_LIST, EventsManager.EventResult.SUCCESS);

                if (orders.size() == 0) {
                    progressIndicator.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.no_record_found));
                } else {
                    progressIndicator.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    Collections.reverse(orders);
                    busAdapter = new BusOrdersAdapter(OrdersListActivity.this, orders);
                    busAdapter.setListener(OrdersListActivity.this);
                    recyclerView.setAdapter(busAdapter);
                    busAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                    // Descending by numeric order id, as in the hotel task; any id that is not a
                    // plain int makes parseInt throw here.
                    Collections.sort(orders, new Comparator<BusOrderObject>() {
                        @Override
                        public int compare(BusOrderObject lhs, BusOrderObject rhs) {
                            return Integer.parseInt(lhs.getOrderId()) > Integer.parseInt(rhs.getOrderId()) ? -1 : (Integer.parseInt(lhs.getOrderId()) < Integer.parseInt(rhs.getOrderId()) ) ? 1 : 0;
                        }
                    });
                }
            }
        }
    }

    /**
     * Differs from the other tasks: no listener is set on the insurance adapter, and the list is
     * only reversed, never sorted by id.
     */
    private class InsuranceOrdersTask extends InsuranceOrdersRequest {
        public InsuranceOrdersTask(String dateRange) {
            super(OrdersListActivity.this, Splash.authToken, dateRange);
        }

        @Override
        protected void onPostExecute(ArrayList<TravelInsuranceOrderObject> orders) {
            searchButton.setEnabled(true);

            if (orders == null) {
                progressIndicator.setVisibility(View.GONE);
                statusText.setText(getString(R.string.no_record_found));

                EventsManager.logEvent(OrdersListActivity.this, EventsManager.EventType.USER_INSURANCE_ORDERS_LIST, EventsManager.EventResult.ERROR);

            } else {
                EventsManager.logEvent(OrdersListActivity.this, EventsManager.EventType.USER_INSURANCE_ORDERS_LIST, EventsManager.EventResult.SUCCESS);

                if (orders.size() == 0) {
                    progressIndicator.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.no_record_found));
                } else {
                    progressIndicator.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Row order here is just the server order reversed. For example, ids arriving
                    // as 3, 5, 4 are shown as 4, 5, 3.
                    Collections.reverse(orders);
                    insuranceAdapter = new InsuranceOrdersAdapter(OrdersListActivity.this, orders);
                    recyclerView.setAdapter(insuranceAdapter);
                    insuranceAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }
            }
        }

    }

    /**
     * Like the insurance task, it attaches no listener to its adapter and orders rows only by
     * reversing the server list.
     */
    private class TrainOrdersTask extends TrainOrdersRequest {
        public TrainOrdersTask(String dateRange) {
            super(OrdersListActivity.this, Splash.authToken, dateRange);
        }

        @Override
        protected void onPostExecute(ArrayList<TrainOrderObject> orders) {
            searchButton.setEnabled(true);

            if (orders == null) {
                progressIndicator.setVisibility(View.GONE);
                statusText.setText(getString(R.string.no_record_found));

                EventsManager.logEvent(OrdersListActivity.this, EventsManager.EventType.USER_TRAIN_ORDERS_LIST, EventsManager.EventResult.ERROR);
            } else {
                EventsManager.logEvent(OrdersListActivity.this, EventsManager.EventType.USER_TRAIN_ORDERS_LIST, EventsManager.EventResult.SUCCESS);

                if (orders.size() == 0) {
                    progressIndicator.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.no_record_found));
                } else {
                    progressIndicator.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // The reversed list is passed to a new TrainOrdersAdapter, which replaces any
                    // earlier train adapter on the list. It then scrolls to the first row.
                    Collections.reverse(orders);
                    trainAdapter = new TrainOrdersAdapter(OrdersListActivity.this, orders);
                    recyclerView.setAdapter(trainAdapter);
                    trainAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }
}
