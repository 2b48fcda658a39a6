/*
 * Exercises the tour search flow against the test server: picking cities in the local search
 * screen, choosing a date range, swapping the route, filtering results, and delivering a pick to a
 * recreated form. setUp fills the shared form's source and destination through pickCity, so tests
 * using main start from the route found by the "teh" and "mash" queries. search() presses the
 * form's search button and builds the list from the intent it recorded. It then waits until
 * loading has ended so results can be read. Robolectric records started activities, so each helper
 * takes the next started intent right after the click that caused it.
 */
package ir.Branerex.App.tour.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.tour.object.TourResult;
import ir.Branerex.App.train.ui.TrainTest;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    /**
     * Shared by setUp and the tests, so what one step of a test sets on it carries into that
     * test's later searches.
     */
    private TourMainActivity main;

    @Before
    public void setUp() throws Exception {
        // Called before any screen is built; the returned value is not kept.
        TestServer.get();
        main = Robolectric.buildActivity(TourMainActivity.class).setup().get();
        // Cities come from real searches rather than being set directly, so the form holds exactly
        // what the search screen returns.
        pickCity(R.id.fragment_tour_source_view, "teh");
        pickCity(R.id.fragment_tour_destination_view, "mash");
    }

    @Test
    public void searchThroughTheScreensListsTheToursOfTheRouteAndDates() throws Exception {
        // The default range, today and the four days after it, holds the two Mashhad tours that
        // leave in one and two days.
        assertEquals("[R1, R2]", ids(search()));

        // A range picked in the calendar, ten to fourteen days ahead, holds the one leaving in twelve.
        main.findViewById(R.id.fragment_tour_date).performClick();
        // Instead of driving the picker, the test answers its intent with a hand-built result of a
        // Persian start and an end.
        Intent pick = shadowOf(main).getNextStartedActivity();
        MBDateTool tool = new MBDateTool();
        MBDate start = tool.getPersianDate(6, 10);
        // addDays(start, 4) makes a five-day span: if start is ten days ahead, the end is fourteen
        // days ahead.
        Intent range = new Intent().putExtra("mSelectedStartDate", start).putExtra("mSelectedEndDate", tool.addDays(start, 4));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, range);
        assertEquals("[R3]", ids(search()));

        // Swapped, the route runs from Mashhad to Tehran, where no tour goes.
        main.findViewById(R.id.button_tour).performClick();
        // No new range is picked before this search, and an empty list prints as [].
        assertEquals("[]", ids(search()));
    }

    @Test
    public void aCityPickedWhileTheFormIsRecreatedFillsItAndAShortenedQueryHidesTheMessage() throws Exception {
        // A separate controller is kept so this form can be recreated without touching setUp's
        // main.
        ActivityController<TourMainActivity> controller = Robolectric.buildActivity(TourMainActivity.class).setup();
        controller.get().findViewById(R.id.fragment_tour_source_view).performClick();
        // The request code is kept because after recreate the reply must reach the new instance by
        // code, not through the old activity's record.
        ShadowActivity.IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
        TourLocalSearch search = Robolectric.buildActivity(TourLocalSearch.class, pick.intent).setup().get();
        SearchView query = search.findViewById(R.id.activity_tour_search_toolbar_search);
        // A query expected to match nothing must end with the no-record message; waitUntil polls
        // until it does. A one-letter query must then hide that view right away.
        query.setQuery("zzz", false);
        TestServer.waitUntil(() -> search.mSearchProgressView.getText().toString().equals(search.getString(R.string.no_record_found)));
        query.setQuery("t", false);
        assertEquals(View.GONE, search.mSearchProgressView.getVisibility());

        query.setQuery("teh", false);
        TestServer.waitUntil(() -> !search.cityArrayList.isEmpty());
        TrainTest.tap((RecyclerView) search.findViewById(R.id.activity_tour_search_content_recycler));
        // The pick is made before recreate, so its result is ready. The new instance's source
        // field must then show the first listed city's full name.
        controller.recreate();
        shadowOf(controller.get()).callOnActivityResult(pick.requestCode, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(search.cityArrayList.get(0).getFullName(), ((TextView) controller.get().findViewById(R.id.fragment_tour_source)).getText().toString());
    }

    @Test
    public void filterNarrowsTheTours() throws Exception {
        TourList list = search();
        list.findViewById(R.id.activity_tour_list_filter).performClick();
        // The filter dialog is the latest one shown; picking five stars and accepting leaves only
        // R1.
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.dialog_tour_filter_star_5).performClick();
        filter.findViewById(R.id.dialog_tour_filter_accept).performClick();
        // Waits instead of asserting at once, which covers results updated after the accept click
        // returns.
        TestServer.waitUntil(() -> list.results.size() == 1);
        assertEquals("R1", list.results.get(0).getId());
        assertEquals(5, list.results.get(0).getStars());
    }

    private TourList search() throws Exception {
        main.findViewById(R.id.fragment_tour_search).performClick();
        TourList list = Robolectric.buildActivity(TourList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Done means the loading text is hidden, or it shows anything other than the searching
        // string, such as a no-result message.
        TestServer.waitUntil(() -> ((TextView) list.findViewById(R.id.activity_tour_list_loading)).getVisibility() != android.view.View.VISIBLE
                || !((TextView) list.findViewById(R.id.activity_tour_list_loading)).getText().toString().equals(list.getString(R.string.searching)));
        return list;
    }

    /**
     * Joins ids in list order like List.toString, for example "[R1, R2]", or "[]" when there are
     * no results.
     */
    private static String ids(TourList list) {
        List<String> ids = new ArrayList<>();
        for (TourResult tour : list.results) ids.add(tour.getId());
        return ids.toString();
    }

    private void pickCity(int viewId, String query) throws Exception {
        main.findViewById(viewId).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The search screen is built from the intent the form started. Its first row is tapped
        // with TrainTest.tap because the rows respond to touch events rather than performClick.
        // The reply then goes back to the form.
        TourLocalSearch search = Robolectric.buildActivity(TourLocalSearch.class, pick).setup().get();
        ((SearchView) search.findViewById(R.id.activity_tour_search_toolbar_search)).setQuery(query, false);
        TestServer.waitUntil(() -> !search.cityArrayList.isEmpty());
        TrainTest.tap((RecyclerView) search.findViewById(R.id.activity_tour_search_content_recycler));
        shadowOf(main).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }
}
