/*
 * With justification on, onMeasure and onDraw both run the same line breaking in lines, so the
 * measured height matches the rows that are drawn. Each row is placed from the side set by
 * setTextAlign, one word at a time, with each word measured by the view's own paint. The room a
 * row has left is spread evenly over its gaps. With justification off, measuring and drawing are
 * the plain TextView's.
 */
package ir.Branerex.App.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView for long content such as the about text. Text given through setFormattedText with
 * justify is drawn by this view: TextWrapper breaks each paragraph into lines, and every line but a
 * paragraph's last is stretched to the full width. setText keeps the plain TextView behaviour.
 */
public class ContentTextView extends TextView {

    /**
     * Non-null only while justify is on; it switches both onMeasure and onDraw to the custom path.
     */
    private String justifiedText;
    private Paint.Align textAlign = Paint.Align.RIGHT;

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
     * The side justified lines start from: RIGHT (the default, for Persian and Arabic) or LEFT.
     */
    public void setTextAlign(Paint.Align align) {
        textAlign = align;
        invalidate();
    }

    public void setFormattedText(String text, boolean justify) {
        // setText still runs, so the superclass holds the same text and its own measure pass runs
        // before the height is replaced.
        justifiedText = justify ? text : null;
        setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is recomputed only when the parent has not fixed it. Example: 5 lines at line
        // height 40 with 8 px padding above and below gives 216.
        if (justifiedText != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            setMeasuredDimension(getMeasuredWidth(), getPaddingTop() + getPaddingBottom()
                    + lines(contentWidth()).size() * getLineHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (justifiedText == null) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float width = contentWidth();
        float space = paint.measureText(" ");
        // The font ascent is negative, so subtracting it puts the first baseline one ascent below
        // the top padding.
        float y = getPaddingTop() - paint.getFontMetrics().ascent;
        for (Object[] line : lines(width)) {
            String[] words = ((String) line[0]).trim().split(" ");
            float left = (Float) line[1];
            // A paragraph's last line keeps plain spaces; the others share the room left over.
            float gap = space + (left == Float.MIN_VALUE || words.length < 2 ? 0 : left / (words.length - 1));
            // For RIGHT, x starts at the right edge and moves left, and each word is drawn ending
            // at x.
            float x = textAlign == Paint.Align.LEFT ? getPaddingLeft() : getWidth() - getPaddingRight();
            for (String word : words) {
                float w = paint.measureText(word);
                canvas.drawText(word, textAlign == Paint.Align.LEFT ? x : x - w, y, paint);
                x += textAlign == Paint.Align.LEFT ? w + gap : -(w + gap);
            }
            y += getLineHeight();
        }
    }

    /**
     * Uses the measured width, so it is only valid after super.onMeasure has run.
     */
    private float contentWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * The lines of every paragraph as TextWrapper gives them: {text, room left}, where a room of
     * Float.MIN_VALUE marks a paragraph's last line.
     */
    private List<Object[]> lines(float width) {
        List<Object[]> lines = new ArrayList<>();
        // Before layout the width can be 0; no lines are produced then, and onMeasure gives only
        // the padding.
        if (width <= 0)
            return lines;
        Paint paint = getPaint();
        float space = paint.measureText(" ");
        for (String paragraph : justifiedText.split("\n")) {
            String rest = paragraph.trim();
            while (true) {
                Object[] line = TextWrapper.wrapText(rest, paint, space, width);
                String text = (String) line[0];
                // A word wider than the line gets a line of its own.
                if (text.isEmpty())
                    line = new Object[]{text = rest.split("\\s")[0] + " ", 0f};
                lines.add(line);
                // A paragraph ends at the line marked as last, or when the line took the whole
                // remaining text.
                if ((Float) line[1] == Float.MIN_VALUE || text.trim().length() >= rest.length())
                    break;
                // Math.min keeps the substring in range when the line text, with its added space,
                // is longer than what remains.
                rest = rest.substring(Math.min(rest.length(), text.length())).trim();
            }
        }
        return lines;
    }
}
