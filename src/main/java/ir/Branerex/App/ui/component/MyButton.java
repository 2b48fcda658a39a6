/*
 * A button styled in code rather than XML: the "IRANSans.ttf" typeface, non-capitalised text,
 * colours read from static fields on Splash, no minimum size and padding taken from dimension
 * resources.
 */
package ir.Branerex.App.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;

public class MyButton extends AppCompatButton {

    public MyButton(Context context) {
        super(context);
        applyStyle();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    private void applyStyle(){
        setAllCaps(false);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "IRANSans.ttf");
        setTypeface(typeface);

        // The colours are read from Splash when the button is built, so they must be set before
        // any button is inflated.
        setBackgroundColor(Splash.buttonsBackgroundColor);
        setTextColor(Splash.buttonsTextColor);
        // With no minimum size the button is as large as its text plus the padding below.
        setMinWidth(0);
        setMinHeight(0);
        setIncludeFontPadding(false);

        // getDimension returns pixels as a float, which is truncated to int; the bottom padding is
        // fixed at 0 while the top uses the vertical dimension.
        setPadding((int)(getResources().getDimension(R.dimen.buttons_hor_padding)), (int)(getResources().getDimension(R.dimen.buttons_ver_padding)), (int)(getResources().getDimension(R.dimen.buttons_hor_padding)), 0);
    }
}
