/*
 * A MaterialEditText that uses the "IRANSans.ttf" typeface for its text and accent text, and keeps
 * at most one text watcher from addTextChangedListener attached at a time. Each new watcher clears
 * the ones recorded before it, and removal keeps the recorded list in step with the view.
 */
package ir.Branerex.App.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

public class MyMaterialEditText extends MaterialEditText {
    /**
     * Holds the watchers added through addTextChangedListener; it is null when none are recorded.
     */
    private ArrayList<TextWatcher> textWatchers = null;

    public MyMaterialEditText(Context context) {
        super(context);
        applyTypeface();
    }

    public MyMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public MyMaterialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface(){
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "IRANSans.ttf");
        setTypeface(typeface);
        // The accent typeface is set as well so that the extra text the widget draws uses the same
        // font.
        setAccentTypeface(typeface);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Clearing first means that adding watcher B after A detaches A, so only the latest
        // watcher receives text changes.
        clearTextWatchers();
        if (textWatchers == null) {
            textWatchers = new ArrayList<>();
        }

        textWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    /**
     * Detaches every recorded watcher and resets the list to null.
     */
    public void clearTextWatchers(){
        if (textWatchers != null) {
            for (TextWatcher watcher : textWatchers) {
                // The superclass method is called directly because the override would remove items
                // from the list while this loop iterates it.
                super.removeTextChangedListener(watcher);
            }
            textWatchers.clear();
            textWatchers = null;
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // check if we have the watcher
        if (textWatchers != null) {
            int i = textWatchers.indexOf(watcher);
            if (i >= 0) {
                // remove the watcher
                textWatchers.remove(i);
            }
        }
        // Called even when the watcher was not recorded, so watchers attached by other means are
        // still removed.
        super.removeTextChangedListener(watcher);
    }
}
