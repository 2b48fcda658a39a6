/*
 * Adds nothing to NumberPicker; only the constructor that takes attributes is defined, and layout
 * inflation uses that one.
 */
package ir.Branerex.App.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The NumberPicker the date picker layout inflates for its year, month and day columns.
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
