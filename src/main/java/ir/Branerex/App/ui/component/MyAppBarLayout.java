/*
 * An app bar whose background is set from the static Splash.appBackgroundColor when it is
 * constructed.
 */
package ir.Branerex.App.ui.component;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

import ir.Branerex.App.ui.Splash;

public class MyAppBarLayout extends AppBarLayout{
    public MyAppBarLayout(Context context) {
        super(context);
        applyBackgroundColor();
    }

    public MyAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackgroundColor();
    }

    private void applyBackgroundColor(){
        // The colour is read once at construction, so Splash.appBackgroundColor must be set before
        // inflation, and later changes don't reach bars that already exist.
        setBackgroundColor(Splash.appBackgroundColor);
    }
}
