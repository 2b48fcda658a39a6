/*
 * Generic text page that shows the "title" extra in a themed toolbar and the "text" extra as the
 * body, exactly as the caller supplies them. HotelInfo opens it for each of its detail rows.
 * Leaving by the toolbar back button or the system back key plays a slide-out animation that
 * mirrors the slide-in used when the page was opened.
 */
package ir.Branerex.App.hotel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.ContentTextView;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.global.BaseActivity;

public class HotelInfoDescription extends BaseActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_description);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_hotel_info_description_toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();

        MyTextTextView title = (MyTextTextView) toolbar.findViewById(R.id.activity_hotel_info_description_toolbar_title);
        title.setText(intent.getStringExtra("title"));

        // The toolbar button goes through onBackPressed, so it gets the same animation and finish
        // as the system back key.
        RippleView back_ripple = (RippleView) toolbar.findViewById(R.id.activity_hotel_info_description_toolbar_back);
        back_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.activity_hotel_info_description_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        title.setTextColor(Splash.themeTextColor);

        int titleColor = Splash.themeTextColor;

        // The back icon is tinted with the theme text color so that it matches the title.
        ImageView back = (ImageView) toolbar.findViewById(R.id.activity_hotel_info_description_toolbar_back_icon);
        back.setImageDrawable(ViewUtils.tintDrawable(back.getDrawable(), titleColor));

        ContentTextView description = (ContentTextView) findViewById(R.id.activity_hotel_info_description_content);
        // The body is shown as plain text with no HTML parsing, so callers must convert any markup
        // before passing it in.
        description.setText(intent.getStringExtra("text"));
    }
}
