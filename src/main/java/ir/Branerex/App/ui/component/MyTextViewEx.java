/*
 * A ContentTextView that switches its typeface to the "IRANSans.ttf" asset, set in each
 * constructor after the superclass one.
 */
package ir.Branerex.App.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class MyTextViewEx extends ContentTextView {
    public MyTextViewEx(Context context) {
        super(context);
        initTypeface();
    }

    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public MyTextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    private void initTypeface(){
        // Because this runs after the ContentTextView constructor, it replaces whatever typeface
        // that constructor set.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "IRANSans.ttf");
        setTypeface(font);
    }
}
