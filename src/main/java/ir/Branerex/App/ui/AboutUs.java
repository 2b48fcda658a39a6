/*
 * Shows the about-us screen: a toolbar coloured from Splash theme values with a back button, and
 * body text chosen by the app's language code. For "fa" and "ar" the text view is left as the
 * layout defines it. Every other language switches it to left alignment before the text is set.
 */
package ir.Branerex.App.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.component.MyTextViewEx;
import ir.Branerex.App.ui.global.BaseActivity;

public class AboutUs extends BaseActivity {
    /**
     * The toolbar back button also calls this method, so both ways out play the same reverse slide
     * animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        MyTextViewEx textView;
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_about_us_toolbar);
        setSupportActionBar(toolbar);


        RippleView backButton = (RippleView) toolbar.findViewById(R.id.activity_about_us_toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        int titleColor = Splash.themeTextColor;
        ImageView backIcon = (ImageView) findViewById(R.id.activity_about_us_toolbar_back_icon);
        // The back arrow is tinted with the same theme text color as the title, so both match on
        // the theme background.
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), titleColor));
        findViewById(R.id.activity_about_us_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_about_us_toolbar_title)).setTextColor(Splash.themeTextColor);

        String aboutUsText = "";

        GlobalParametersManager paramManager = new GlobalParametersManager(getApplicationContext());
        // The language code picks the text source. For "fa" and "ar" a non-empty preloaded Splash value
        // wins over the matching text file; any other value takes the English branch.
        if (paramManager.getLanguage().code.equals("fa")){
            textView = (MyTextViewEx) findViewById(R.id.activity_about_us_text);
            if(!Splash.aboutUsPersianText.isEmpty())
                aboutUsText = Splash.aboutUsPersianText;
            else
                aboutUsText = AssetUtils.readAsset(this, "about_us.txt");
        } else if (paramManager.getLanguage().code.equals("ar")) {
            textView = (MyTextViewEx) findViewById(R.id.activity_about_us_text);
            if(!Splash.aboutUsArabicText.isEmpty())
                aboutUsText = Splash.aboutUsArabicText;
            else
                aboutUsText = AssetUtils.readAsset(this, "about_us_ar.txt");
        } else {
            // Every branch assigns textView from the same id, so it is set before the call at the
            // end.
            textView = (MyTextViewEx) findViewById(R.id.activity_about_us_text);
            // Only this branch changes direction, gravity and alignment, which puts text for
            // languages other than "fa" and "ar" against the left edge.
            textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            textView.setGravity(Gravity.LEFT);
            textView.setTextAlign(Paint.Align.LEFT);
            if(!Splash.aboutUsEnglishText.isEmpty())
                aboutUsText = Splash.aboutUsEnglishText;
            else
                aboutUsText = AssetUtils.readAsset(this, "about_us_en.txt");
        }

        textView.setFormattedText(aboutUsText, true);
    }
}
