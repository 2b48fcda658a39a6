/*
 * A text view that uses the "IRANSans.ttf" asset typeface, set in every constructor so XML and
 * code creation both get it.
 */
package ir.Branerex.App.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyTextTextView extends AppCompatTextView {
    public MyTextTextView(Context context) {
        super(context);
        initTypeface();
    }

    public MyTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public MyTextTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    private void initTypeface(){
        // Loaded per instance after the superclass has applied attributes, so it overrides any
        // typeface from XML.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "IRANSans.ttf");
        setTypeface(font);
    }
}
