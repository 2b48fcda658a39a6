/*
 * Runs both city lookups for the query "is" against the test server and compares the IATA codes
 * they return: CitySearchTask should give IFN and IST, FetchCitiesTask only IFN. Each task is
 * subclassed so onPostExecute hands its cities to collect, which fills found and sets done. The
 * test waits on done, then clears both before starting the second task.
 */
package ir.Branerex.App.shared;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import ir.Branerex.App.TestServer;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.flight.server.CitySearchTask;
import ir.Branerex.App.flight.server.FetchCitiesTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityLookupTest {

    private final List<String> found = new ArrayList<>();
    /**
     * Set only by collect and reset by hand between the two tasks.
     */
    private boolean done;

    @Test
    public void lookupFindsCitiesByNameAndTheLocalOneOnlyIranianCities() throws Exception {
        TestServer.get();
        Context context = RuntimeEnvironment.getApplication();

        new CitySearchTask(context, "is", 1) {
            @Override
            protected void onPostExecute(ArrayList<City> cities) {
                collect(cities);
            }
        }.execute();
        TestServer.waitUntil(() -> done);
        // The expected string fixes both the codes and their order.
        assertEquals("[IFN, IST]", found.toString());

        found.clear();
        done = false;
        new FetchCitiesTask(context, "is", 1) {
            @Override
            protected void onPostExecute(ArrayList<City> cities) {
                collect(cities);
            }
        }.execute();
        TestServer.waitUntil(() -> done);
        assertEquals("[IFN]", found.toString());
    }

    private void collect(ArrayList<City> cities) {
        for (City city : cities)
            found.add(city.getIataCode());
        done = true;
    }
}
