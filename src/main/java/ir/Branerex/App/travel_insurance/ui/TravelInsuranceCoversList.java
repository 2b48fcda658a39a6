/*
 * Lists the covers of one insurance plan passed as the "planItem" extra. The plan title goes into
 * the themed toolbar, and planResult.getCovers() feeds a vertical RecyclerView through
 * TravelInsuranceCoversAdapter. Both the toolbar back control and the system back key leave
 * through onBackPressed with the same transition.
 */
package ir.Branerex.App.travel_insurance.ui;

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
import ir.Branerex.App.insurance.adapter.TravelInsuranceCoversAdapter;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchResult;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.global.BaseActivity;

public class TravelInsuranceCoversList extends BaseActivity {

    TravelInsuranceSearchResult planResult;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the pull_in_left and push_out_right animations
        // after super has finished the activity.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_insurance_covers_list);

        Intent intent = getIntent();
        // Both the toolbar title and the cover list are read from this extra, so it has to be
        // present.
        planResult = (TravelInsuranceSearchResult) intent.getSerializableExtra("planItem");

        ((TextView) findViewById(R.id.activity_travel_insurance_covers_list_toolbar_title)).setText(planResult.getTitle());

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_travel_insurance_covers_list_toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.activity_travel_insurance_covers_list_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_travel_insurance_covers_list_toolbar_title)).setTextColor(Splash.themeTextColor);

        int toolbarIconColor = Splash.themeTextColor;
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_travel_insurance_covers_list_toolbar_back_icon);
        // Tints the back icon with the same theme text color as the title so the toolbar stays
        // uniform.
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), toolbarIconColor));
        RippleView back = (RippleView) toolbar.findViewById(R.id.activity_travel_insurance_covers_list_toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the toolbar control through onBackPressed so it gets the same animation
                // as the back key.
                onBackPressed();
            }
        });

        RecyclerView contentRecycler = (RecyclerView) findViewById(R.id.activity_travel_insurance_covers_list_content_recycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        contentRecycler.setLayoutManager(mLayoutManager);
        contentRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the plan's cover list exactly as getCovers returns it.
        final TravelInsuranceCoversAdapter adapter = new TravelInsuranceCoversAdapter(this, planResult.getCovers());
        contentRecycler.setAdapter(adapter);
    }
}
