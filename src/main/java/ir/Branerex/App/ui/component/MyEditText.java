/*
 * An edit text that uses the "IRANSans.ttf" asset typeface, set in each constructor once the
 * superclass has applied its XML attributes.
 */
package ir.Branerex.App.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
        applyTypeface();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    private void applyTypeface(){
        // Loaded per instance; it replaces any typeface given in layout attributes.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "IRANSans.ttf");
        setTypeface(typeface);
    }
}
