/*
 * Lets the signed-in user set a new password. Both password fields are filtered on every edit by
 * clearInvalidInput, which wipes a field whose text fails Validators.isValidEnglishInput and shows
 * a one-time hint. The OK button checks the length and that the two fields match, then
 * ChangePasswordTask sends a PUT with the new password to the user-update endpoint. A success
 * reply rewrites any saved credentials with the new password and sets RESULT_OK. The activity
 * finishes after every reply.
 */
package ir.Branerex.App.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Validators;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.MyMaterialEditText;
import ir.Branerex.App.ui.global.BaseActivity;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangePasswordActivity extends BaseActivity {

    /**
     * Re-entry guard. The setText("") in clearInvalidInput fires afterTextChanged again, and this
     * flag makes that nested call return at once.
     */
    private boolean isUpdating = false;
    /**
     * The hint dialog is shown at most once per activity instance, however many times input is
     * wiped.
     */
    private boolean showHint = true;
    /**
     * Kept in a field because onPostExecute needs the new password after the task returns, to
     * store it in the saved credentials.
     */
    String newPassword = "";

    /**
     * Called from both fields' afterTextChanged with the full current text of that field.
     */
    private void clearInvalidInput(final TextView edit, String text) {
        if (isUpdating)
            return;

        // The whole field is erased, not just the offending character. If "abc" is followed by a
        // character the validator rejects, the field becomes empty.
        if (!Validators.isValidEnglishInput(text)) {
            isUpdating = true;

            edit.setText("");

            isUpdating = false;

            if (showHint) {
                showHint = false;
                final MessageDialog dialog = new MessageDialog(this, getString(R.string.message_type_english));
                dialog.show(this);
                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the slide-out animation and closes this screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_change_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_user_change_password_toolbar);

        setSupportActionBar(toolbar);

        int textColor = Splash.themeTextColor;

        //Activity Toolbar
        ImageView backImage = (ImageView) toolbar.findViewById(R.id.activity_user_change_password_toolbar_back_icon);
        backImage.setImageDrawable(ViewUtils.tintDrawable(backImage.getDrawable(), textColor));
        RippleView backRipple = (RippleView) toolbar.findViewById(R.id.activity_user_change_password_toolbar_back);
        backRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.activity_user_change_password_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        TextView toolbarTitle = ((TextView) findViewById(R.id.activity_user_change_password_toolbar_title));
        toolbarTitle.setTextColor(Splash.themeTextColor);

        final MyMaterialEditText pass = (MyMaterialEditText) findViewById(R.id.activity_user_change_password_pass);
        // Puts the cursor in the first password field when the screen opens.
        pass.requestFocus();
        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearInvalidInput(pass, s.toString());
            }
        });

        final MyMaterialEditText passRepeat = (MyMaterialEditText) findViewById(R.id.activity_user_change_password_pass_repeat);
        passRepeat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearInvalidInput(passRepeat, s.toString());
            }
        });

        MyButton okButton = (MyButton) findViewById(R.id.activity_user_change_password_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading and trailing spaces count neither toward the
                // length nor toward the match.
                newPassword = pass.getText().toString().trim();
                String repeatPassword = passRepeat.getText().toString().trim();

                // Fewer than five characters is rejected. "abcd" shows the length toast, while
                // "abcde" goes on to the match check.
                if (newPassword.length() < 5) {
                    Toast.makeText(UserChangePasswordActivity.this, getString(R.string.message_password_length_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!newPassword.equals(repeatPassword)) {
                    Toast.makeText(UserChangePasswordActivity.this, getString(R.string.message_wrong_repeat_password), Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject jsonParam = new JSONObject();
                try {
                    // The body carries a change_password flag together with the new password.
                    jsonParam.put("change_password", true);
                    jsonParam.put("password", newPassword);
                } catch (Exception e) {
                }

                // A new task is built for each valid click, since an AsyncTask runs only once.
                new ChangePasswordTask(jsonParam.toString()).execute();
            }
        });
    }

    /**
     * The result is the raw response body, or "" when the call throws.
     */
    private class ChangePasswordTask extends AsyncTask<Void, String, String> {
        private String requestBody;
        private LoadingDialog progressDialog;

        public ChangePasswordTask(String request) {
            requestBody = request;
            // The loading dialog is created here, shown in onPreExecute and dismissed first thing
            // in onPostExecute.
            progressDialog = new LoadingDialog(UserChangePasswordActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Create our connection to the API.
            OkHttpClient client = new OkHttpClient();

            // Note that the MediaType specifies JSON data.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, requestBody);
            // The URL is base_v2_url with users/update/ and Splash.userId appended, and the
            // request is sent as a PUT.
            String serverUrl = getString(R.string.base_v2_url, "users/update/" + Splash.userId);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(serverUrl);
            requestBuilder.put(body);

            Splash.addRequestHeaders(UserChangePasswordActivity.this, Splash.authToken, requestBuilder);
            Request request = requestBuilder.build();
            try {
                // We now send our packet off to the API and 'unwrap' the response.
                Response response = client.newCall(request).execute();
                // And now we convert it to a string.
                return response.body().string();
            } catch (Exception e) {
                // An empty string makes new JSONObject throw in onPostExecute, so a network
                // failure is reported through the JSONException path.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String data) {
            progressDialog.dismiss();

            boolean isSuccess = false;
            try {
                JSONObject jo = new JSONObject(data);
                // A reply without a success key also throws JSONException. That path logs an error
                // and leaves the result code unset.
                if (jo.getBoolean("success")) {
                    isSuccess = true;

                    CityDatabase db = new CityDatabase(UserChangePasswordActivity.this);
                    // Saved credentials are one comma-separated string. An empty string means
                    // nothing is stored, and nothing is written in that case.
                    String cellNo = db.getSavedCredentials();
                    if (cellNo.length() != 0) {

                        // Only the part before the first comma is kept. For "A,B", "A" is saved
                        // again together with newPassword.
                        cellNo = cellNo.split(",")[0];
                        db.clearCredentials();
                        db.saveCredentials(cellNo, newPassword);
                    }

                    // Tells the calling activity that the password changed.
                    setResult(RESULT_OK);

                    EventsManager.logEvent(UserChangePasswordActivity.this, EventsManager.EventType.USER_CHANGE_PASSWORD, EventsManager.EventResult.SUCCESS);
                } else {
                    setResult(RESULT_CANCELED);

                    EventsManager.logEvent(UserChangePasswordActivity.this, EventsManager.EventType.USER_CHANGE_PASSWORD, EventsManager.EventResult.ERROR);
                }
            } catch (JSONException e) {
                isSuccess = false;
                EventsManager.logEvent(UserChangePasswordActivity.this, EventsManager.EventType.USER_CHANGE_PASSWORD, EventsManager.EventResult.ERROR);
            }

            // The toast wording depends only on isSuccess, so a failed request and an unparsable
            // reply show the same message.
            Toast.makeText(UserChangePasswordActivity.this, getString(isSuccess ? R.string.message_pass_changed_successfully : R.string.message_error_while_sending_request_try_again), Toast.LENGTH_SHORT).show();

            // The screen closes after every reply, so the user must reopen it to try again.
            finish();
        }

        @Override
        protected void onPreExecute() {

            progressDialog.show(UserChangePasswordActivity.this);
            // Logs the request event before the background call starts.
            EventsManager.logEvent(UserChangePasswordActivity.this, EventsManager.EventType.USER_CHANGE_PASSWORD, EventsManager.EventResult.REQUEST);
        }
    }
}
