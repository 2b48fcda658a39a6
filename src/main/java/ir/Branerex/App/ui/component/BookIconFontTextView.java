/*
 * A text view that shows glyphs from the bundled icon font asset "bookingiconset.ttf", applied in
 * all three constructors whichever way the view is created.
 */
package ir.Branerex.App.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BookIconFontTextView extends AppCompatTextView {
    public BookIconFontTextView(Context context) {
        super(context);
        initIconFont();
    }

    public BookIconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIconFont();
    }

    public BookIconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIconFont();
    }

    private void initIconFont(){
        // The asset is loaded again for each instance after the superclass constructor has run, so
        // the font replaces any typeface that XML attributes set.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "bookingiconset.ttf");
        setTypeface(typeface);
    }
}
