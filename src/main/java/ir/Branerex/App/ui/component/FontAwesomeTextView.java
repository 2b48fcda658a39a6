/*
 * A text view that draws its text with the bundled icon font asset "fontawesome.ttf", so
 * characters in its text show as that font's glyphs.
 */
package ir.Branerex.App.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontAwesomeTextView extends AppCompatTextView {
    public FontAwesomeTextView(Context context) {
        super(context);
        initFontAwesomeFont();
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFontAwesomeFont();
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFontAwesomeFont();
    }

    private void initFontAwesomeFont(){
        // Runs after the superclass constructor, so the typeface replaces any set by XML
        // attributes; each instance loads the asset again.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fontawesome.ttf");
        setTypeface(font);
    }
}
