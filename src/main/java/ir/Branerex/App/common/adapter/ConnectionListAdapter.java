/*
 * Turns a list of flight legs into RecyclerView rows. onBindViewHolder reads one leg, formats its
 * "HHmm" times as "HH:mm", and looks up the airline name in a Splash map chosen by isForeign. It
 * gets durations from the static helpers, which both use toSeconds to turn a day timestamp plus
 * "HHmm" into one moment. A row's layover needs the previous leg of the same list, so the list
 * must be in flying order.
 */
package ir.Branerex.App.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.FlightListConnection;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.date.MBDateTool;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Lists the legs of a flight with stops: route, times, flight number and airline, flying time and
 * the wait before each leg after the first. Durations are in minutes.
 */
public class ConnectionListAdapter extends RecyclerView.Adapter<ConnectionListAdapter.ConnectionViewHolder> {

    private final Context context;
    /**
     * Selects Splash.foreignAirlineNames or Splash.airlineNames when a row names its airline.
     */
    private final boolean isForeign;
    /**
     * Held by reference, not copied; may be null, which getItemCount reports as no rows.
     */
    private final List<FlightListConnection> connections;
    private final MBDateTool dateTool = new MBDateTool();

    public ConnectionListAdapter(Context context, boolean isForeign, List<FlightListConnection> connections) {
        this.context = context;
        this.isForeign = isForeign;
        this.connections = connections;
    }

    /**
     * Minutes from the leg's take-off to its landing.
     */
    public static long getFlightDuration(MBDateTool tool, FlightListConnection connection) {
        // Both ends go through toSeconds, so an overnight leg comes out positive: departs "2330"
        // on day D and arrives "0115" on day D+1 give (D start + 86400 + 4500) − (D start + 84600)
        // = 6300 seconds, and 6300 / 60 = 105 minutes; long division drops leftover seconds.
        return (toSeconds(tool, connection.getArriveDate(), connection.getArrives())
                - toSeconds(tool, connection.getFlightDate(), connection.getDeparts())) / 60;
    }

    /**
     * Minutes between the landing of the previous leg and the take-off of this one.
     */
    public static long getLayoverDuration(MBDateTool tool, FlightListConnection prev, FlightListConnection cur) {
        // The same subtraction, between this leg's take-off and the previous leg's landing; it
        // comes out negative if the two legs overlap in time.
        return (toSeconds(tool, cur.getFlightDate(), cur.getDeparts())
                - toSeconds(tool, prev.getArriveDate(), prev.getArrives())) / 60;
    }

    /**
     * The moment of an "HHmm" time on the day of the timestamp.
     */
    private static long toSeconds(MBDateTool tool, long day, String time) {
        // Rebuilds the timestamp through a Gregorian date and back, and uses the result as the
        // start of that day before the hour and minute are added in seconds.
        long dayStart = tool.toTimestamp(tool.fromTimestamp(day, MBDateTool.EDateCalendar.GREGORIAN, true));
        // The time must begin with four digits: "0745" adds 7 × 3600 + 45 × 60 = 27900 seconds. A
        // shorter string throws StringIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        return dayStart + Integer.parseInt(time.substring(0, 2)) * 3600L + Integer.parseInt(time.substring(2, 4)) * 60L;
    }

    @Override
    public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_flight_list_info_connection_content, parent, false);
        return new ConnectionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ConnectionViewHolder holder, int position) {
        FlightListConnection connection = connections.get(position);
        holder.routeText.setText(String.format(Locale.ENGLISH, "%s - %s", connection.getSource(), connection.getDestination()));
        holder.timesText.setText(String.format(Locale.ENGLISH, "%s:%s - %s:%s",
                connection.getDeparts().substring(0, 2), connection.getDeparts().substring(2, 4),
                connection.getArrives().substring(0, 2), connection.getArrives().substring(2, 4)));
        // Foreign airlines are named from the foreign airline list, domestic ones from the
        // airline names of the flight results.
        HashMap<String, String> airlineNames = isForeign ? Splash.foreignAirlineNames : Splash.airlineNames;
        // A missing map or an unknown code falls through to printing the raw airline code.
        String airlineName = airlineNames == null ? null : airlineNames.get(connection.getAirline());
        holder.flightText.setText(String.format(Locale.ENGLISH, "%s %s", airlineName == null ? connection.getAirline() : airlineName, connection.getFlightNum()));
        holder.durationText.setText(dateTool.formatDuration(getFlightDuration(dateTool, connection)));
        // The first leg has nothing before it, so it gets no stop line. The else branch must set
        // VISIBLE again because a recycled holder may come from row 0.
        if (position == 0) {
            holder.layoverText.setVisibility(View.GONE);
        } else {
            holder.layoverText.setVisibility(View.VISIBLE);
            holder.layoverText.setText(String.format(Locale.ENGLISH, "%s: %s", context.getString(R.string.stop),
                    dateTool.formatDuration(getLayoverDuration(dateTool, connections.get(position - 1), connection))));
        }
    }

    @Override
    public int getItemCount() {
        return connections == null ? 0 : connections.size();
    }

    public class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private TextView routeText, timesText, flightText, durationText, layoverText;

        public ConnectionViewHolder(View v) {
            super(v);
            routeText = (TextView) v.findViewById(R.id.activity_flight_list_info_connection_content_route);
            timesText = (TextView) v.findViewById(R.id.activity_flight_list_info_connection_content_times);
            flightText = (TextView) v.findViewById(R.id.activity_flight_list_info_connection_content_flight);
            durationText = (TextView) v.findViewById(R.id.activity_flight_list_info_connection_content_duration);
            layoverText = (TextView) v.findViewById(R.id.activity_flight_list_info_connection_content_layover);
        }
    }
}
