/*
 * Builds the contact screen from values preloaded on Splash. Phone numbers, emails and websites
 * each get a coloured main button plus extra buttons inserted into one parent layout. Each
 * social-network button either opens its URL or is hidden. Phone numbers are split on "/" and
 * emails and websites on "--"; the first piece fills the main button and the rest become extra
 * buttons. Extra phones are added only for the "fa" language. Extra buttons are inserted by child
 * index, so the positions for emails and websites depend on how many buttons came before them.
 */
package ir.Branerex.App.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.MyTextViewEx;
import ir.Branerex.App.ui.global.BaseActivity;

public class ContactUs extends BaseActivity {

    ImageButton instagramButton;
    ImageButton facebookButton;
    ImageButton twitterButton;
    ImageButton telegramButton;
    ImageButton whatsappButton;
    ImageButton youtubeButton;

    /**
     * Hides the button when Splash.facebookUrl is null or empty. Otherwise a tap reads the URL
     * again at tap time and opens it with an ACTION_VIEW intent. The setup methods below repeat
     * this pattern for their own button id and Splash field.
     */
    private void setupFacebook(){
        facebookButton = (ImageButton) findViewById(R.id.facebook);
        if(Splash.facebookUrl != null && !Splash.facebookUrl.isEmpty()) {
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = Splash.facebookUrl;
                    if(Splash.facebookUrl != null && !Splash.facebookUrl.isEmpty())
                        url = Splash.facebookUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        } else {
            facebookButton.setVisibility(View.GONE);
        }
    }
    private void setupInstagram(){
        instagramButton = (ImageButton) findViewById(R.id.insta);
        if(Splash.instagramUrl != null && !Splash.instagramUrl.isEmpty()) {
            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = Splash.instagramUrl;
                    if (Splash.instagramUrl != null && !Splash.instagramUrl.isEmpty())
                        url = Splash.instagramUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        } else {
            instagramButton.setVisibility(View.GONE);
        }
    }
    private void setupTelegram(){
        telegramButton = (ImageButton) findViewById(R.id.telegram);
        if(Splash.telegramUrl != null && !Splash.telegramUrl.isEmpty()) {
            telegramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = Splash.telegramUrl;
                    if (Splash.telegramUrl != null && !Splash.telegramUrl.isEmpty())
                        url = Splash.telegramUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        } else {
            telegramButton.setVisibility(View.GONE);
        }
    }
    private void setupTwitter(){
        twitterButton = (ImageButton) findViewById(R.id.twiter);
        if(Splash.twitterUrl != null && !Splash.twitterUrl.isEmpty()) {
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = Splash.twitterUrl;
                    if (Splash.twitterUrl != null && !Splash.twitterUrl.isEmpty())
                        url = Splash.twitterUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        } else {
            twitterButton.setVisibility(View.GONE);
        }
    }
    private void setupWhatsapp(){
        whatsappButton = (ImageButton) findViewById(R.id.whatsapp);
        if(Splash.whatsappUrl != null && !Splash.whatsappUrl.isEmpty()) {
            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = Splash.whatsappUrl;
                    if (Splash.whatsappUrl != null && !Splash.whatsappUrl.isEmpty())
                        url = Splash.whatsappUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        } else {
            whatsappButton.setVisibility(View.GONE);
        }
    }
    private void setupYoutube(){
        youtubeButton = (ImageButton) findViewById(R.id.youtube);
        if(Splash.youtubeUrl != null && !Splash.youtubeUrl.isEmpty()) {
            youtubeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = Splash.youtubeUrl;
                    if (Splash.youtubeUrl != null && !Splash.youtubeUrl.isEmpty())
                        url = Splash.youtubeUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        } else {
            youtubeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar back button calls this too, so both ways out share the slide-back animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_contact_us_toolbar);
        setSupportActionBar(toolbar);


        RippleView backButton = (RippleView) toolbar.findViewById(R.id.activity_contact_us_toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        findViewById(R.id.activity_contact_us_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_contact_us_toolbar_title)).setTextColor(Color.WHITE);
        ImageView backIcon = (ImageView) findViewById(R.id.activity_contact_us_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), Splash.themeTextColor));

        TextView txtphone = (TextView) findViewById(R.id.supportphone);
        txtphone.setTextSize(18f);
        txtphone.setTextColor(Color.WHITE);
        txtphone.setText(getString(R.string.co_call_center));

        TextView txtmail = (TextView) findViewById(R.id.supportemail);
        txtmail.setTextSize(18f);
        txtmail.setTextColor(Color.WHITE);
        txtmail.setText(getString(R.string.co_email_center));

        TextView txtWebsite = (TextView) findViewById(R.id.supportweb);
        txtWebsite.setTextSize(18f);
        txtWebsite.setTextColor(Color.WHITE);
        txtWebsite.setText(getString(R.string.co_website_center));

        // The address comes straight from Splash.coAddress, with no language switch, unlike the
        // main phone button.
        MyTextViewEx textView = (MyTextViewEx) findViewById(R.id.activity_contact_us_address);
        textView.setTextColor(Color.WHITE);
        textView.setText(Splash.coAddress);

        // Each category gets its own drawable: a line shape filled with its color and a 1 px gray
        // stroke. The same instance is then set on the main button and on every extra button of
        // that category.
        GradientDrawable telShape =new GradientDrawable();
        telShape.setShape(GradientDrawable.LINE);
        telShape.setCornerRadius(1);
        telShape.setColor(Color.rgb(255,150,0));
        telShape.setStroke(1, ContextCompat.getColor(this, R.color.gray));

        GradientDrawable mailShape =new GradientDrawable();
        mailShape.setShape(GradientDrawable.LINE);
        mailShape.setCornerRadius(1);
        mailShape.setColor(Color.rgb(37,155,36));
        mailShape.setStroke(1, ContextCompat.getColor(this, R.color.gray));

        GradientDrawable webShape =new GradientDrawable();
        webShape.setShape(GradientDrawable.LINE);
        webShape.setCornerRadius(1);
        webShape.setColor(Color.rgb(155,36,103));
        webShape.setStroke(1, ContextCompat.getColor(this, R.color.gray));


        // String.split takes a regular expression, but "/" and "--" have no special meaning there,
        // so they split on the literal text. For example, "111/222/333" gives three numbers: the
        // first goes on the main button and the other two become extras.
        final String[] tels = Splash.coTel.split("/");
        final String[] emls = Splash.coEmail.split("--");
        final String[]  webs = Splash.coWebsite.split("--");

        GlobalParametersManager paramManager = new GlobalParametersManager(getApplicationContext());
        final MyButton tel = (MyButton) findViewById(R.id.activity_contact_us_tel);
        // In "fa" the main phone button shows the first split number. In any other language it
        // shows Splash.coTelSecondary, and no extra phones are added.
        tel.setText(paramManager.getLanguage().code.equals("fa") ? (tels.length > 0 ? tels[0] : "") : Splash.coTelSecondary);
        tel.setTextColor(Color.WHITE);
        tel.setBackground(telShape);
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever the button shows at tap time, so changing its text changes the
                // number called.
                ContactIntentUtils.callPhone(ContactUs.this, tel.getText().toString());
            }
        });


        LinearLayout buttonsParent = (LinearLayout) findViewById(R.id.activity_contact_us_buttons_parent);
        // One params object is shared by every extra button: 10 above and 100 at start and end,
        // all in raw pixels as layout params take them.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin=10;
        lp.setMarginStart(100);
        lp.setMarginEnd(100);


        if(paramManager.getLanguage().code.equals("fa")) {
            // Extra number m is inserted at child index m. With "111/222/333", the extras take
            // indexes 1 and 2 and keep their split order.
            for (int m = 1; m < tels.length; m++) {
                MyButton btnTel = new MyButton(this);
                btnTel.setBackground(telShape);
                btnTel.setTextColor(Color.WHITE);
                btnTel.setTextSize(16f);
                btnTel.setText(tels[m]);
                btnTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // btnTel is a new local on each pass, so each listener dials its own
                        // number.
                        ContactIntentUtils.callPhone(ContactUs.this, btnTel.getText().toString());
                    }
                });
                buttonsParent.addView(btnTel, m, lp);
            }
        }

        final MyButton eml = (MyButton) findViewById(R.id.activity_contact_us_mail);
        eml.setText(emls.length>0 ? emls[0] : "");
        eml.setBackground(mailShape);
        eml.setTextColor(Color.WHITE);
        eml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactIntentUtils.sendEmail(ContactUs.this, eml.getText().toString());
            }
        });

        // This is the insertion point for extra emails: the index after the mail button, which sits
        // after the extra phones only in "fa". With three phone numbers in "fa" it is 4; with zero
        // or one, or in another language, it is 2. Every extra email is inserted at this same index.
        int baseIndex = (paramManager.getLanguage().code.equals("fa") ? Math.max(1, tels.length) : 1) + 1;
        // Every extra email is inserted at the same baseIndex, so each new one goes ahead of the
        // previous ones. With "a--b--c", the order shown is a, then c, then b.
        for (int m = 1; m < emls.length; m++) {
            MyButton btnMail = new MyButton(this);
            btnMail.setBackground(mailShape);
            btnMail.setTextSize(16f);
            btnMail.setTextColor(Color.WHITE);
            btnMail.setText(emls[m]);
            btnMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactIntentUtils.sendEmail(ContactUs.this, btnMail.getText().toString());
                }
            });
            buttonsParent.addView(btnMail, baseIndex, lp);
        }

        final MyButton web = (MyButton) findViewById(R.id.activity_contact_us_website);
        web.setText(webs.length>0 ? webs[0] : "");
        web.setBackground(webShape);
        web.setTextColor(Color.WHITE);
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactIntentUtils.openWebsite(ContactUs.this, web.getText().toString());
            }
        });

        // Moves past the mail button and its extras. Outside "fa" with three emails, 2 + 3 gives
        // 5, the slot after the website button by the counting above. With one email it gives 3.
        baseIndex += Math.max(1, emls.length);
        // Extra sites also share one index, so after the first they appear in reverse of their
        // split order.
        for (int m = 1; m < webs.length; m++) {
            MyButton btnWeb = new MyButton(this);
            btnWeb.setBackground(webShape);
            btnWeb.setTextSize(16f);
            btnWeb.setTextColor(Color.WHITE);
            btnWeb.setText(webs[m]);
            btnWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactIntentUtils.openWebsite(ContactUs.this, btnWeb.getText().toString());
                }
            });
            buttonsParent.addView(btnWeb, baseIndex, lp);
        }

        textView = (MyTextViewEx) findViewById(R.id.activity_contact_us_footer);
        textView.setTextColor(Color.WHITE);
        textView.setText(getString(R.string.co_copyright, getString(R.string.app_name_persian)));

        // The social buttons are set up last. Each lookup needs the layout that setContentView
        // loaded at the top.
        setupFacebook();
        setupTwitter();
        setupInstagram();
        setupWhatsapp();
        setupTelegram();
        setupYoutube();
    }
}
