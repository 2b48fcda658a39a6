package ir.Branerex.App.ui.component;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView for long content such as the about text, which can be justified.
 */
public class ContentTextView extends TextView {

    public ContentTextView(Context context) {
        super(context);
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the horizontal alignment of the lines, keeping the vertical gravity.
     */
    public void setTextAlign(Paint.Align align) {
        int horizontal;
        if (align == Paint.Align.LEFT)
            horizontal = Gravity.LEFT;
        else if (align == Paint.Align.RIGHT)
            horizontal = Gravity.RIGHT;
        else
            horizontal = Gravity.CENTER_HORIZONTAL;
        setGravity((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | horizontal);
    }

    /**
     * Sets the text; with justify every line but the last is stretched to the full width, where
     * the platform supports it (Android 8.0 and later).
     */
    public void setFormattedText(String text, boolean justify) {
        setText(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setJustificationMode(justify ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
    }
}
