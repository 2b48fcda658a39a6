/*
 * Shows the leg-by-leg detail of a chosen flight result, one way or both ways. onCreate reads a
 * FlightSearchResultTwoWay under "data" and a FlightSearchInfo under "searchInfo", lists the
 * departure legs through ConnectionListAdapter and fills the go header with bindHeader. For a
 * two-way result the return header is filled too, and its leg list is attached only if the return
 * result reports connections. For a one-way result both return views are hidden. bindHeader reads
 * searchInfo, so onCreate sets that field before calling it.
 */
package ir.Branerex.App.flight.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.common.adapter.ConnectionListAdapter;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.flight.object.FlightListConnection;
import ir.Branerex.App.flight.object.FlightSearchInfo;
import ir.Branerex.App.flight.object.FlightSearchResult;
import ir.Branerex.App.flight.object.FlightSearchResultTwoWay;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.Locale;

public class FlightListConnectionInfo extends BaseActivity {
    /**
     * Both fields are set once in onCreate from the intent extras and then read by bindHeader and
     * the list setup.
     */
    public FlightSearchResultTwoWay twoWayResult;
    public FlightSearchInfo searchInfo;

    /**
     * Fills one header view group, for the departure leg when departure is true and for the return
     * leg otherwise. It also writes source and destination names into searchResult: capitals for a
     * foreign search, city titles otherwise. The airport lines show getName of the cities chosen
     * for that direction.
     */
    private void bindHeader(ViewGroup headerLayout, FlightSearchResult searchResult, boolean departure) {
        TextView title=(TextView) headerLayout.findViewById(R.id.title);
        TextView sourceCode=(TextView) headerLayout.findViewById(R.id.source_code);
        TextView destinationCode=(TextView) headerLayout.findViewById(R.id.destination_code);
        TextView sourceAirport=(TextView) headerLayout.findViewById(R.id.source_name);
        TextView destinationAirport=(TextView) headerLayout.findViewById(R.id.destination_name);
        TextView stopCount=(TextView) headerLayout.findViewById(R.id.stops_count);
        TextView overallTime=(TextView) headerLayout.findViewById(R.id.overall_time);
        TextView dateGregorian=(TextView) headerLayout.findViewById(R.id.date_gregorian);
        TextView dateShamsi=(TextView) headerLayout.findViewById(R.id.date_shamsi);

        title.setText(getString(departure?R.string.go_path:R.string.return_path));
        // The airport codes come from the result itself, while the names below come from
        // searchInfo's cities.
        sourceCode.setText(searchResult.getSource());
        destinationCode.setText(searchResult.getDestination());

        // The return leg flies from the searched destination back to the source.
        City sourceCity = departure ? searchInfo.getSourceCity() : searchInfo.getDestinationCity();
        City destinationCity = departure ? searchInfo.getDestinationCity() : searchInfo.getSourceCity();
        if(searchInfo.isForeign()) {
            searchResult.setSourceName(sourceCity.getCapital());
            searchResult.setDestinationName(destinationCity.getCapital());
        } else {
            searchResult.setSourceName(sourceCity.getTitle());
            searchResult.setDestinationName(destinationCity.getTitle());
        }

        sourceAirport.setText(String.format(Locale.ENGLISH, "%s",sourceCity.getName()));
        destinationAirport.setText(String.format(Locale.ENGLISH, "%s",destinationCity.getName()));
        // Stops are legs minus one, never below zero: 3 legs show "2 stop", and an empty or
        // missing list shows "0 stop".
        stopCount.setText(String.format(Locale.ENGLISH, "%d %s", searchResult.getConnection()==null ? 0 : Math.max(0, searchResult.getConnection().size()-1), getString(R.string.stop)));

        MBDateTool dateTool=new MBDateTool();
        // The same flight date is converted to a Gregorian and a Persian calendar date, and both
        // are shown side by side.
        MBDate gDate=dateTool.convertDate(searchResult.getFlightDate(), MBDateTool.EDateCalendar.GREGORIAN,true);
        MBDate sDate=dateTool.convertDate(searchResult.getFlightDate(), MBDateTool.EDateCalendar.PERSIAN,true);

        dateGregorian.setText(gDate.getFullDate(dateTool,false,true,true));
        dateShamsi.setText(sDate.getFullDate(dateTool,false,true,true));


        // Total travel time: every leg's duration plus the layovers between consecutive legs
        long overall=0;

        // Example: legs lasting 120 and 90 with a layover of 45 between them give 120 + 45 + 90 =
        // 255, which is then passed to formatDuration. The layover is added from the second leg
        // on, when prevConnection holds the leg before.
        if(searchResult.hasConnection() && searchResult.getConnection()!=null) {
            FlightListConnection prevConnection=null;
            for(int i=0; i<searchResult.getConnection().size(); i++) {
                FlightListConnection connection=searchResult.getConnection().get(i);

                long connectionDuration=ConnectionListAdapter.getFlightDuration(dateTool,connection);
                overall+=connectionDuration;
                if(i>0) {
                    long connectionCrossingDuration = ConnectionListAdapter.getLayoverDuration(dateTool, prevConnection, connection);
                    overall+=connectionCrossingDuration;
                }
                prevConnection=connection;
            }
        } else {
            // -1 marks a result without connection data and is shown as "--" instead of a
            // duration. A result that reports connections but has an empty list keeps 0, which is
            // formatted as a zero duration.
            overall=-1;
        }
        overallTime.setText(overall==-1?"--":dateTool.formatDuration(overall));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flight_list_info_two_way);
        // Both extras must be present, because searchInfo supplies the foreign flag and the cities
        // and twoWayResult supplies every leg.
        twoWayResult=(FlightSearchResultTwoWay) getIntent().getSerializableExtra("data");
        searchInfo=(FlightSearchInfo) getIntent().getSerializableExtra("searchInfo");

        Toolbar toolbar =(Toolbar) findViewById(R.id.activity_flight_list_info_two_way_toolbar);
        setSupportActionBar(toolbar);

        {
            int color = Splash.themeTextColor;

            ImageView icon = (ImageView) toolbar.findViewById(R.id.activity_flight_list_info_two_way_toolbar_back_icon);
            icon.setImageDrawable(ViewUtils.tintDrawable(icon.getDrawable(), color));

            RippleView backButton = (RippleView) toolbar.findViewById(R.id.activity_flight_list_info_two_way_toolbar_back);
            backButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    onBackPressed();
                }
            });
        }

        findViewById(R.id.activity_flight_list_info_two_way_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_flight_list_info_two_way_toolbar_title)).setTextColor(Splash.themeTextColor);

        RecyclerView recyclerView=(RecyclerView) findViewById(R.id.activity_flight_list_info_two_way_content_departure);
        // The departure list is always built, from the depart result's connections and with the
        // foreign flag from searchInfo.
        RecyclerView.Adapter adapter=new ConnectionListAdapter(this, searchInfo.isForeign(),
                twoWayResult.getDepartResult().getConnection());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.notifyDataSetChanged();

        FlightSearchResult departureResult=twoWayResult.getDepartResult();
        ViewGroup headerLayout=(ViewGroup) findViewById(R.id.go_header_layout);
        bindHeader(headerLayout,departureResult,true);

        if(twoWayResult.isTwoWay()) {
            FlightSearchResult destinationResult = twoWayResult.getReturnResult();
            headerLayout=(ViewGroup) findViewById(R.id.return_header_layout);
            bindHeader(headerLayout, destinationResult, false);

            // The return leg list is attached only when the return result reports connections; its
            // header was bound above either way.
            if(twoWayResult.getReturnResult().hasConnection()) {
                recyclerView=(RecyclerView) findViewById(R.id.activity_flight_list_info_two_way_content_destination);
                RecyclerView.Adapter adapter2=new ConnectionListAdapter(this, searchInfo.isForeign(),
                        twoWayResult.getReturnResult().getConnection());
                recyclerView.setAdapter(adapter2);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter2.notifyDataSetChanged();
            }
        } else {
            // A one-way result hides both the return header and the return leg list.
            findViewById(R.id.return_header_layout).setVisibility(android.view.View.GONE);
            findViewById(R.id.activity_flight_list_info_two_way_content_destination).setVisibility(android.view.View.GONE);
        }
    }
}
