/*
 * Turns the static country map loaded by Splash into City objects once, in onCreate, and shows
 * them in a RecyclerView through an inner adapter. Each row resolves its display name at bind time
 * by looking up a string resource by name. A tap hands the City back through setResult and finish.
 * The list is built only once, so later changes to the map are not shown.
 */
package ir.Branerex.App.travel_insurance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the insurance destination countries of Splash.insuranceCountryTitles in file order. A
 * tapped country goes back with RESULT_OK as a City under
 * TravelInsuranceMainActivity.selectedCountryKey: id the country code, title the name of its
 * string resource. Back returns RESULT_CANCELED.
 */
public class TravelInsuranceSearch extends BaseActivity {

    /**
     * Filled only in onCreate and read by CountryAdapter by position; its order is the map's
     * iteration order.
     */
    ArrayList<City> countries = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED and finishes without calling super, so the caller can tell a back
        // press from a selection.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_insurance_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_travel_insurance_search_toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.activity_travel_insurance_search_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        TextView title = (TextView) findViewById(R.id.activity_travel_insurance_search_toolbar_title);
        title.setTextColor(Splash.themeTextColor);
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_travel_insurance_search_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), Splash.themeTextColor));
        RippleView back = (RippleView) toolbar.findViewById(R.id.activity_travel_insurance_search_toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A null map leaves the list empty and the screen blank, rather than throwing.
        if (Splash.insuranceCountryTitles != null) {
            for (Map.Entry<String, String> entry : Splash.insuranceCountryTitles.entrySet()) {
                // City serves only as an id and title holder here; nothing else on it is set.
                City country = new City();
                country.setId(entry.getKey());
                country.setTitle(entry.getValue());
                countries.add(country);
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_travel_insurance_search_content_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads countries directly, so the list must be complete before it is
        // attached.
        recyclerView.setAdapter(new CountryAdapter());
    }

    private void selectCountry(City country) {
        Intent intent = new Intent();
        // putExtra accepts City, so it is Serializable or Parcelable; the caller reads it back
        // under the same key.
        intent.putExtra(TravelInsuranceMainActivity.selectedCountryKey, country);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against parent with attachToRoot false, so the row gets its layout
            // parameters but RecyclerView attaches it itself.
            View view = LayoutInflater.from(TravelInsuranceSearch.this).inflate(R.layout.item_travel_insurance_country, parent, false);
            return new CountryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position) {
            final City country = countries.get(position);
            // The title is the name of the string resource that holds the country's name.
            int id = getResources().getIdentifier(country.getTitle(), "string", getPackageName());
            // getIdentifier returns 0 for a name that matches no resource, and getString(0) then
            // throws Resources.NotFoundException, so every title in the map must name a string
            // resource.
            holder.nameView.setText(getString(id));
            // A new listener on each bind captures this row's City, so a recycled holder selects
            // the country it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCountry(country);
                }
            });
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        class CountryViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;

            CountryViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.item_travel_insurance_country_name);
            }
        }
    }
}
