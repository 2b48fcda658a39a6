/*
 * Fits as many leading words of a string as possible into a given width, returning the fitted text
 * and the width left over.
 */
package ir.Branerex.App.ui.component;

import android.graphics.Paint;

public class TextWrapper {
    private static Paint textMeasuringPaint = new Paint();
    /**
     * Returns {String, Float}; words are split on single whitespace characters and each fitted
     * word is kept with one trailing space.
     */
    public static Object[] wrapText(String sText, Paint textPaint, float spaceWidth, float width) {
        String[] words = sText.split("\\s");
        int size = words.length;
        float nextWidth = width;
        String buffer = "";

        for (int i = 0; i < size; i++) {
            float charactersWidth = textPaint.measureText(words[i]);
            nextWidth = nextWidth - charactersWidth;
            if (nextWidth <= 0) {
                // Adds back this word and the space subtracted after the previous word: width 100,
                // space 5, words 40, 30 and 50 leave 20, then -30, so it returns "a b " and 25.
                return new Object[]{buffer, nextWidth + charactersWidth + spaceWidth};
            }
            else {
                buffer += words[i] + ' ';
                nextWidth -= spaceWidth;
            }
        }

        if (textPaint.measureText(sText) <= width) {
            // When the whole string fits, the original text is returned with Float.MIN_VALUE, the
            // smallest positive float, as the width.
            return new Object[]{sText, Float.MIN_VALUE};
        }
        return new Object[]{buffer, nextWidth};
    }
}
