// Stand-in for the ChipCloud library (com.adroitandroid.chipcloud), which no registry here serves:
// a text chip that toggles between selected and not selected when tapped.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;

public class Chip extends AppCompatTextView {

    private boolean selected;

    public Chip(Context context) {
        super(context);
        setPadding(24, 12, 24, 12);
        deselect();
    }

    public void select() {
        selected = true;
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    public void deselect() {
        selected = false;
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    boolean isChipSelected() {
        return selected;
    }
}
