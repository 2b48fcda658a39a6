/*
 * Edits notification topic subscriptions shown as grouped rows in a TopicAdapter. startSearch
 * records which row and side are waiting for a place and launches the search screen for that topic
 * type, using the type's ordinal as the request code. onActivityResult maps the code back to the
 * type, reads the chosen place from that screen's own extra key and passes it to
 * adapter.updateCity. The pending row and the edited groups are saved across recreation. OK
 * applies the adapter's changes and returns RESULT_OK, while cancel and back return
 * RESULT_CANCELED without applying them.
 */
package ir.Branerex.App.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.ui.BusMainActivity;
import ir.Branerex.App.bus.ui.BusSearch;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.flight.ui.FlightForeignSearch;
import ir.Branerex.App.flight.ui.FlightMainActivity;
import ir.Branerex.App.flight.ui.FlightSearch;
import ir.Branerex.App.hotel.ui.HotelSearch;
import ir.Branerex.App.notification.list.TopicAdapter;
import ir.Branerex.App.notification.object.TopicInfo;
import ir.Branerex.App.tour.ui.TourLocalSearch;
import ir.Branerex.App.tour.ui.TourMainActivity;
import ir.Branerex.App.train.ui.TrainMainActivity;
import ir.Branerex.App.train.ui.TrainSearch;
import ir.Branerex.App.travel_insurance.ui.TravelInsuranceMainActivity;
import ir.Branerex.App.travel_insurance.ui.TravelInsuranceSearch;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class NotificationSettingsActivity extends BaseActivity {

    RecyclerView recyclerView;
    TopicAdapter adapter;

    /**
     * Both positions are set to -1 after a pick is applied; onActivityResult ignores any result
     * while either one is -1.
     */
    int groupPosition, childPosition;
    /**
     * This is true when the source side of the row is being picked and false for the destination
     * side.
     */
    boolean isSource;

    public void startSearch(TopicInfo.TopicType type, int groupPosition, int childPosition, boolean isSource) {
        this.isSource = isSource;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;

        Intent intent = null;
        // HOTEL_INT and INSURANCE_INT get no source or destination extra. A type with no case here
        // leaves the intent null, so nothing is launched.
        switch (type) {
            case FLIGHT_LOCAL:
                intent = new Intent(this, FlightSearch.class);
                intent.putExtra(FlightSearch.TYPE_KEY, isSource ? "source" : "destination");
                break;

            case FLIGHT_INT:
                intent = new Intent(this, FlightForeignSearch.class);
                intent.putExtra(FlightSearch.TYPE_KEY, isSource ? "source" : "destination");
                break;

            case HOTEL_INT:
                intent = new Intent(this, HotelSearch.class);
                break;

            case TRAIN_LOCAL:
                intent = new Intent(this, TrainSearch.class);
                intent.putExtra(TrainSearch.typeExtraKey, isSource ? "source" : "destination");
                break;

            case BUS_LOCAL:
                intent = new Intent(this, BusSearch.class);
                intent.putExtra(BusSearch.EXTRA_TYPE, isSource ? "source" : "destination");
                break;

            case INSURANCE_INT:
                intent = new Intent(this, TravelInsuranceSearch.class);
                break;

            case TOUR:
                intent = new Intent(this, TourLocalSearch.class);
                intent.putExtra(TourLocalSearch.KEY_TYPE, isSource ? "source" : "destination");
                break;
        }

        // The ordinal serves as the request code so that onActivityResult can recover the topic
        // type without any other stored state.
        if (intent != null)
            startActivityForResult(intent, type.ordinal());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (groupPosition != -1 && childPosition != -1) {
            if (resultCode == RESULT_OK) {
                // The code is turned back into a type by indexing values(); a TRAIN_LOCAL launch,
                // for example, returns its own ordinal and selects the train branch.
                TopicInfo.TopicType topicType = TopicInfo.TopicType.values()[requestCode];
                // The hotel branch fills this empty City from the "code" extra and a title looked
                // up by the lower-cased "country_code". Every other branch replaces it with the
                // City sent back by its search screen.
                City city = new City();
                if (topicType == TopicInfo.TopicType.FLIGHT_LOCAL || topicType == TopicInfo.TopicType.FLIGHT_INT) {
                    city = (City) data.getSerializableExtra(FlightMainActivity.selectedCityKey);
                } else if (topicType == TopicInfo.TopicType.HOTEL_INT) {
                    city.setId(data.getStringExtra("code"));
                    city.setTitle(Splash.nationalityNamesByCode.get(data.getStringExtra("country_code").toLowerCase()));
                } else if (topicType == TopicInfo.TopicType.TRAIN_LOCAL) {
                    city = (City) data.getSerializableExtra(TrainMainActivity.selectedCityKey);
                } else if (topicType == TopicInfo.TopicType.BUS_LOCAL) {
                    city = (City) data.getSerializableExtra(BusMainActivity.SELECTED_CITY_KEY);
                } else if (topicType == TopicInfo.TopicType.INSURANCE_INT) {
                    city = (City) data.getSerializableExtra(TravelInsuranceMainActivity.selectedCountryKey);
                } else if (topicType == TopicInfo.TopicType.TOUR) {
                    city = (City) data.getSerializableExtra(TourMainActivity.EXTRA_SELECTED_CITY);
                }
                // Clearing the positions afterwards means a later result is ignored until
                // startSearch runs again. A result that is not RESULT_OK leaves the positions
                // unchanged.
                adapter.updateCity(groupPosition, childPosition, isSource, city);
                groupPosition = -1;
                childPosition = -1;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The row and side waiting for a pick, and the unsaved topics, outlive a recreation.
        outState.putInt("groupPosition", groupPosition);
        outState.putInt("childPosition", childPosition);
        outState.putBoolean("isSource", isSource);
        // The groups are saved so that edits not yet applied survive recreation; onCreate passes
        // them back to a new adapter.
        outState.putSerializable("topics", adapter.getGroups());
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        // Setting the transition before finishing makes the screen slide out the same way as on
        // the OK path.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_notifications_settings_toolbar);
        setSupportActionBar(toolbar);

        int textColor = Splash.themeTextColor;
        ImageView cancelIcon = (ImageView) toolbar.findViewById(R.id.activity_notifications_settings_toolbar_cancel_icon);
        cancelIcon.setImageDrawable(ViewUtils.tintDrawable(cancelIcon.getDrawable(), textColor));

        ImageView okIcon = (ImageView) toolbar.findViewById(R.id.activity_notifications_settings_toolbar_ok_icon);
        okIcon.setImageDrawable(ViewUtils.tintDrawable(okIcon.getDrawable(), textColor));

        findViewById(R.id.activity_notifications_settings_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_notifications_settings_toolbar_title)).setTextColor(Splash.themeTextColor);
        RippleView cancelView = (RippleView) toolbar.findViewById(R.id.activity_notifications_settings_toolbar_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RippleView okView = (RippleView) toolbar.findViewById(R.id.activity_notifications_settings_toolbar_ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish() so the caller receives RESULT_OK. The
                // adapter's changes are applied only on this path.
                setResult(RESULT_OK);
                adapter.applyChanges();
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.activity_notifications_settings_recycler);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Restores the row and side that were waiting for a pick, so a search result that arrives
        // after recreation still finds its target.
        if (savedInstanceState != null) {
            groupPosition = savedInstanceState.getInt("groupPosition");
            childPosition = savedInstanceState.getInt("childPosition");
            isSource = savedInstanceState.getBoolean("isSource");
        }
        // A fresh start passes null groups to the adapter; a recreation passes the saved list,
        // cast back from its serialized form.
        adapter = new TopicAdapter(this, savedInstanceState == null ? null : (ArrayList<ArrayList<TopicInfo>>) savedInstanceState.getSerializable("topics"));
        recyclerView.setAdapter(adapter);
    }


}
