/*
 * Checks the passenger rules and the refusals of the flight search forms. The PassengerInfo checks
 * run without any screen: ages and passport expiry are built as second timestamps counted back or
 * forward from one fixed flight time, so each assertion sits exactly on a boundary or one step
 * past it. The form checks open FlightMainActivity, fill the FlightFragment and
 * FlightForeignFragment forms by answering their city pickers, and then tap search. Each refusal
 * is read from the Snackbar on MainActivity.coordinatorLayout, and the test also checks that no
 * activity was started.
 */
package ir.Branerex.App.flight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.global.MainActivity;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The passenger rules (age by passenger type on the flight day, passport valid 180 days past the
 * flight) and the checks of the search forms.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightRulesTest {

    /**
     * Flight time in seconds, not millis: yearsBefore multiplies it by 1000 and the passport test
     * adds whole days in seconds. Every date in these tests is derived from it, so the results do
     * not depend on today's date.
     */
    private static final long FLIGHT = 1800000000L;

    @Before
    public void setUp() throws Exception {
        FlightTestSupport.startApp();
    }

    @Test
    public void ageMustFitThePassengerTypeOnTheFlightDay() {
        // Birth times exactly twelve and two years before the flight. Subtracting 1 makes the
        // passenger one second older, so each pair of assertions pins the boundary. A passenger
        // exactly twelve is still a CHILD, and one second more makes an ADULT. An INFANT may be
        // exactly two, but not one second over.
        long twelveYears = yearsBefore(FLIGHT, 12), twoYears = yearsBefore(FLIGHT, 2);
        assertTrue(passenger(PassengerInfo.EAgeType.CHILD, twelveYears).validateAge(FLIGHT));
        assertFalse(passenger(PassengerInfo.EAgeType.ADULT, twelveYears).validateAge(FLIGHT));
        assertTrue(passenger(PassengerInfo.EAgeType.ADULT, twelveYears - 1).validateAge(FLIGHT));
        assertFalse(passenger(PassengerInfo.EAgeType.CHILD, twelveYears - 1).validateAge(FLIGHT));
        assertTrue(passenger(PassengerInfo.EAgeType.INFANT, twoYears).validateAge(FLIGHT));
        assertFalse(passenger(PassengerInfo.EAgeType.INFANT, twoYears - 1).validateAge(FLIGHT));
    }

    @Test
    public void passportMustLastSixMonthsPastTheFlight() {
        PassengerInfo passenger = passenger(PassengerInfo.EAgeType.ADULT, yearsBefore(FLIGHT, 30));
        // 180 days is 180 × 24 × 3600 = 15,552,000 seconds after the flight, and that passes. The
        // 179-day expiry one step below must fail.
        passenger.setPassportExpireDateTS(FLIGHT + 180 * 24 * 3600, RangeDateAdapter.CalendarType.GREGORIAN);
        assertTrue(passenger.validatePassportExpireDate(FLIGHT));
        passenger.setPassportExpireDateTS(FLIGHT + 179 * 24 * 3600, RangeDateAdapter.CalendarType.GREGORIAN);
        assertFalse(passenger.validatePassportExpireDate(FLIGHT));
    }

    @Test
    public void searchFormsRefuseIncompleteOrWrongSearches() {
        FlightMainActivity main = Robolectric.buildActivity(FlightMainActivity.class).setup().get();
        FlightFragment domestic = FlightTestSupport.fragment(main, FlightFragment.class);
        // Search is tapped on the FlightFragment form with no city picked. It must name the
        // missing source and start nothing.
        domestic.getView().findViewById(R.id.fragment_flight_search).performClick();
        assertEquals(main.getString(R.string.message_select_source), FlightTestSupport.snackbarText(MainActivity.coordinatorLayout));
        assertNull(shadowOf(main).getNextStartedActivity());

        FlightForeignFragment foreign = FlightTestSupport.fragment(main, FlightForeignFragment.class);
        View form = foreign.getView();
        // Source and destination both carry country IR, so the international form refuses the
        // search as a local flight.
        answer(main, form.findViewById(R.id.fragment_flight_foreign_source_view), "source", InternationalRoundTripTest.city("1", "THR", "IR"));
        answer(main, form.findViewById(R.id.fragment_flight_foreign_destination_view), "destination", InternationalRoundTripTest.city("2", "MHD", "IR"));
        form.findViewById(R.id.fragment_flight_foreign_search).performClick();
        assertEquals(main.getString(R.string.message_select_localflight), FlightTestSupport.snackbarText(MainActivity.coordinatorLayout));

        // An IST destination in TR makes the route international. The form then moves on to the
        // round-trip check.
        answer(main, form.findViewById(R.id.fragment_flight_foreign_destination_view), "destination", InternationalRoundTripTest.city("6", "IST", "TR"));
        form.findViewById(R.id.fragment_flight_foreign_round_trip).performClick();
        // The city pickers opened above are still queued as started activities. Clearing them lets
        // the assertNull below see only what search itself launched.
        shadowOf(main).clearNextStartedActivities();
        form.findViewById(R.id.fragment_flight_foreign_search).performClick();
        // A round trip without a later return day is refused.
        assertEquals(main.getString(R.string.message_select_check_in_out_date), FlightTestSupport.snackbarText(MainActivity.coordinatorLayout));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Plays the city picker for a form row. The row's click must start an activity for result, and
     * that request is answered with the city and the target type. The type tells the form whether
     * to fill the source or the destination.
     */
    private static void answer(FlightMainActivity main, View row, String type, Object city) {
        row.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The city is taken as Object, so the cast picks the Serializable overload of putExtra.
        // Without the cast the call does not compile.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(FlightMainActivity.cityTargetTypeKey, type)
                .putExtra(FlightMainActivity.selectedCityKey, (java.io.Serializable) city));
    }

    private static PassengerInfo passenger(PassengerInfo.EAgeType type, long birth) {
        PassengerInfo passenger = new PassengerInfo();
        passenger.setAgeType(type);
        passenger.setBirthDateTS(birth, RangeDateAdapter.CalendarType.GREGORIAN);
        return passenger;
    }

    /**
     * Counts whole calendar years back in UTC, so the local zone and daylight saving cannot shift
     * the result by an hour. Seconds are turned into millis for Calendar and back again; the
     * division by 1000 drops nothing, because the input was whole seconds.
     */
    private static long yearsBefore(long ts, int years) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(ts * 1000);
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTimeInMillis() / 1000;
    }
}
