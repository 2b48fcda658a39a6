/*
 * Builds a themed dialog over a TourFilterInfo that the caller already holds. Each control starts
 * from the current filter, then its listener writes every change straight back into that object,
 * so changes stay whichever button closes the dialog. The dialog sets no action on its accept and
 * dismiss buttons; the caller fetches them with getAcceptButton and getDismissButton and attaches
 * its own click handlers.
 */
package ir.Branerex.App.tour.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.tour.object.TourFilterInfo;
import ir.Branerex.App.ui.Splash;

/**
 * Edits the given TourFilterInfo in place: hotel stars, a name query and the offer flag.
 * getFilterInfo returns that same object.
 */
public class TourFilterDialog {

    /**
     * Index i holds the checkbox for star count i + 1, so the ids must stay in order from 1 to 5.
     */
    private static final int[] STAR_IDS = {R.id.dialog_tour_filter_star_1, R.id.dialog_tour_filter_star_2,
            R.id.dialog_tour_filter_star_3, R.id.dialog_tour_filter_star_4, R.id.dialog_tour_filter_star_5};

    private Dialog dialog;
    private TourFilterInfo filterInfo;

    public TourFilterDialog(Context context, TourFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
        dialog = new Dialog(context, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_tour_filter);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView header = (TextView) dialog.findViewById(R.id.dialog_tour_filter_header);
        header.setBackgroundColor(Splash.themeBackgroundColor);
        header.setTextColor(Splash.themeTextColor);

        for (int i = 0; i < STAR_IDS.length; i++) {
            // Kept as an Integer so that remove(star) matches by value; with an int, a List would
            // remove by index instead.
            final Integer star = i + 1;
            CheckBox starCheck = (CheckBox) dialog.findViewById(STAR_IDS[i]);
            starCheck.setChecked(filterInfo.getStars().contains(star));
            starCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Removing first and then adding only when checked keeps each star at most
                    // once, even if the box reports the same state twice.
                    TourFilterDialog.this.filterInfo.getStars().remove(star);
                    if (isChecked)
                        TourFilterDialog.this.filterInfo.getStars().add(star);
                }
            });
        }

        CheckBox offerCheck = (CheckBox) dialog.findViewById(R.id.dialog_tour_filter_offer);
        offerCheck.setChecked(filterInfo.isOffer());
        offerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TourFilterDialog.this.filterInfo.setOffer(isChecked);
            }
        });

        EditText queryView = (EditText) dialog.findViewById(R.id.dialog_tour_filter_name);
        queryView.setText(filterInfo.getQuery());
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saved on every edit and trimmed, so a query of only spaces is stored as an empty
                // string.
                TourFilterDialog.this.filterInfo.setQuery(s.toString().trim());
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The guard makes a second dismiss, or a dismiss on a dialog never shown, do nothing.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Looked up from the content view on each call; the dialog itself sets no listener on it.
     */
    public View getAcceptButton() {
        return dialog.findViewById(R.id.dialog_tour_filter_accept);
    }

    public View getDismissButton() {
        return dialog.findViewById(R.id.dialog_tour_filter_dismiss);
    }

    public TourFilterInfo getFilterInfo() {
        return filterInfo;
    }
}
