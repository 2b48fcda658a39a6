// Stand-in for the ChipCloud library (com.adroitandroid.chipcloud), which no registry here serves:
// chips that flow onto a new row when a row is full (the design library's FlowLayout); a tap
// toggles a chip and tells the listener its index.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.support.design.internal.FlowLayout;
import android.util.AttributeSet;
import android.view.View;

public class ChipCloud extends FlowLayout {

    private ChipListener chipListener;

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        setItemSpacing(gap);
        setLineSpacing(gap);
    }

    public void addChip(String label) {
        final Chip chip = new Chip(getContext());
        chip.setText(label);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfChild(chip);
                if (chip.isChipSelected()) {
                    chip.deselect();
                    if (chipListener != null) chipListener.chipDeselected(index);
                } else {
                    chip.select();
                    if (chipListener != null) chipListener.chipSelected(index);
                }
            }
        });
        addView(chip);
    }

    public void setChipListener(ChipListener listener) {
        chipListener = listener;
    }
}
