/*
 * Receives the home-data HTTP response on OkHttp's background thread and parses banners, offers
 * and magazines into the static Splash lists. It then posts a UiUpdateRunnable to the fragment's
 * activity, so setupSections rebuilds the sections on the UI thread.
 */
package ir.Branerex.App.ui.main;

import android.view.View;

import ir.Branerex.App.ui.Splash;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

class HomeDataCallback implements Callback {
    final HomeFragment fragment;
    final View view;

    HomeDataCallback(HomeFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String data = response.body().string();
        // Splash is assigned only after all three parses succeed. A JSONException in any of them
        // leaves every list as it was, though the UI refresh below still runs.
        try {
            final ArrayList<Deal> banners = fragment.parseBanners(data);
            final ArrayList<Offer> offers = fragment.parseOffers(data);
            final ArrayList<Magazine> magazines = fragment.parseMagazines(data);
            Splash.bannerOffers = banners;
            Splash.offers = offers;
            Splash.magazines = magazines;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // UI work is posted to the main thread and skipped when getActivity() is null.
        if(fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new UiUpdateRunnable(this));
        }
    }
}
