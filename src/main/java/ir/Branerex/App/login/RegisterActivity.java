/*
 * Hosts the sign-up flow as a series of fragments swapped into one container. It acts both as the
 * RegisterListener those fragments call and as the LoginManager callback that receives each server
 * answer. Every listener method shows a loading dialog, records the mobile number (and, on the
 * last step, the password) in fields, and starts one LoginManager request. Every callback
 * dismisses that dialog and, on success, moves to the next step. The order is mobile entry, code
 * validation, name and password entry, then an automatic login with the stored number and
 * password; after that the credentials are saved and the activity finishes with RESULT_OK.
 */
package ir.Branerex.App.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import ir.Branerex.App.R;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.global.BaseActivity;

public class RegisterActivity extends BaseActivity implements RegisterListener, LoginManager.LoginCallback {

    /**
     * Kept across steps because the callbacks receive only a status and a code. The last value set
     * by a listener method is what the next fragment and the final login use.
     */
    private String mobileNumber = "";
    /**
     * Set only by verifyRegistration. It is used for the login that follows registration and is
     * then saved to CityDatabase.
     */
    private String password = "";
    /**
     * Prefill values read from the launching intent and passed on to RegisterInfoFragment; nothing
     * in this class changes them afterwards.
     */
    private String userName = "";
    private String userFamily = "";

    /**
     * Each request method replaces this with a new dialog, and every callback dismisses it. A
     * callback must therefore follow a request, or this field is still null.
     */
    LoadingDialog progressDialog;

    @Override
    public void onRequestStarted() {

    }


    @Override
    public void onLoginResult(LoginManager.DownloadStatusType status, int code) {

        progressDialog.dismiss();

        int result;

        // Any non-success status shows the message for that code and finishes with
        // RESULT_CANCELED, so the caller gets a result either way.
        switch (status) {
            case SUCCESS:
                CityDatabase db = new CityDatabase(this);
                db.clearCredentials();
                db.saveCredentials(mobileNumber, password);
                Splash.firstLaunch = true;

                result = RESULT_OK;
                break;
            default:

                Toast.makeText(this, status.getString(this, code), Toast.LENGTH_LONG).show();
                result = RESULT_CANCELED;
                break;
        }
        setResult(result);
        finish();
    }

    @Override
    public void onNewPasswordResult(LoginManager.DownloadStatusType status, int code) {

    }


    @Override
    public void onCodeRequested(LoginManager.DownloadStatusType status, int code, String token, int resendSeconds) {

        progressDialog.dismiss();

        switch (status) {
            case SUCCESS:

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The token and resend delay from the server go to the code screen, which replaces
                // the mobile entry fragment in the same container.
                ValidateCodeFragment validateCodeFragment = ValidateCodeFragment.newInstance(mobileNumber, token, resendSeconds,
                        this);
                transaction.replace(R.id.activity_register_content, validateCodeFragment);
                transaction.commit();

                break;
            default:
                Toast.makeText(this, status.getString(this, code), Toast.LENGTH_SHORT).show();
                // Only code 406009 ends the activity after a failed code request, returning the
                // mobile number to the caller under LoginActivity.USER_NAME_KEY. Other failures
                // leave the current fragment in place for another try.
                if (code == 406009) {
                    Intent intent = new Intent();
                    intent.putExtra(LoginActivity.USER_NAME_KEY, mobileNumber);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }

                break;
        }
    }

    @Override
    public void onCodeValidated(LoginManager.DownloadStatusType status, int code, String token, int resendSeconds) {

        progressDialog.dismiss();

        switch (status) {
            case SUCCESS:

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // After validation, the name and password screen gets the new token and its
                // lifetime, plus the name prefill read in onCreate.
                RegisterInfoFragment registerInfoFragment = RegisterInfoFragment.newInstance(mobileNumber, token, resendSeconds,
                        userName, userFamily, this);
                transaction.replace(R.id.activity_register_content, registerInfoFragment);
                transaction.commit();

                break;
            default:
                Toast.makeText(this, status.getString(this, code), Toast.LENGTH_SHORT).show();

                break;
        }
    }

    @Override
    public void onRegisterResult(LoginManager.DownloadStatusType status, int code) {

        progressDialog.dismiss();

        switch (status) {
            case SUCCESS:

                // A fresh dialog is needed because the one for the registration request was just
                // dismissed; the login answer arrives in onLoginResult.
                progressDialog = new LoadingDialog(this);
                progressDialog.show(this);
                LoginManager loginManager = new LoginManager(this, false, this);
                // Logs in with the mobile number and password stored by verifyRegistration.
                loginManager.login(mobileNumber, password, false);
                break;
            default:
                Toast.makeText(this, status.getString(this, code), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void resendToken(String mobileNumber) {
        progressDialog = new LoadingDialog(this);
        progressDialog.show(this);
        this.mobileNumber = mobileNumber;
        LoginManager loginManager = new LoginManager(this, false, this);
        loginManager.requestToken(mobileNumber);
    }

    @Override
    public void onValidateCode(String mobileNumber, String token, String code) {
        progressDialog = new LoadingDialog(this);
        progressDialog.show(this);
        this.mobileNumber = mobileNumber;
        LoginManager loginManager = new LoginManager(this, false, this);
        loginManager.validateCode(mobileNumber, token, code);
    }

    @Override
    public void registerUser(String mobileNumber, String userName, String userFamily) {
        progressDialog = new LoadingDialog(this);
        progressDialog.show(this);
        this.mobileNumber = mobileNumber;
        LoginManager loginManager = new LoginManager(this, false, this);
        loginManager.register(mobileNumber, userName, userFamily);
    }

    @Override
    public void verifyRegistration(String mobileNumber, String name, String family, String password, String token) {
        progressDialog = new LoadingDialog(this);
        progressDialog.show(this);
        this.mobileNumber = mobileNumber;
        // The password is kept only here, for the login that follows a successful registration.
        this.password = password;
        LoginManager loginManager = new LoginManager(this, false, this);
        loginManager.completeRegistration(mobileNumber, name, family, password, token);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_register_toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.activity_register_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_register_toolbar_title)).setTextColor(Splash.themeTextColor);

        // Missing extras default to empty strings, so the fragments never receive null prefill
        // values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobileNumber = bundle.getString("mobileNumber", "");
            userName = bundle.getString("userName", "");
            userFamily = bundle.getString("userFamily", "");
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The flow always starts at the mobile entry step, with this activity as its listener.
        RegisterMobileFragment registerMobileFragment = RegisterMobileFragment.newInstance(mobileNumber, this);
        transaction.replace(R.id.activity_register_content, registerMobileFragment);
        transaction.commit();
    }
}
