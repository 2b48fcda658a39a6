/*
 * Login screen that signs a user in, opens registration and requests a new password, and reports
 * back to its caller through the activity result. The login button passes the trimmed fields to
 * login, which runs LoginManager. On success, login stores the credentials, sets
 * Splash.firstLaunch and finishes with RESULT_OK. Registration runs as RegisterActivity under
 * request code 1004. onActivityResult either passes its success up or prefills the username it
 * returns. Launch extras can block the back button, prefill the username and open registration
 * straight away.
 */
package ir.Branerex.App.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ir.Branerex.App.R;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Validators;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.MyMaterialEditText;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;
import ir.Branerex.App.ui.global.BaseActivity;

public class LoginActivity extends BaseActivity {
	/**
	 * Keys for the launch extras. USER_NAME_KEY is also read from the register screen's result.
	 */
	public static String USER_NAME_KEY = "userName";
	public static String LOCK_BACK_KEY = "lockBack";
	public static String SHOW_REGISTER_KEY = "showRegisterWindowAtFirst";

	MyMaterialEditText usernameField, passwordField;
	/**
	 * Read from LOCK_BACK_KEY. While true, onBackPressed ignores back presses.
	 */
	Boolean lockBack = false;

	/**
	 * Guards validateInput against its own setText(""), which fires the text watcher again while
	 * the field is being cleared.
	 */
	private boolean clearingText = false;
	/**
	 * Limits the English-input hint dialog to one showing per activity instance.
	 */
	private boolean showHint = true;
	/**
	 * These three values are forwarded to RegisterActivity. They stay empty unless the launch
	 * extras set SHOW_REGISTER_KEY.
	 */
	private String mobileNumber = "";
	private String userName = "";
	private String userFamily = "";

	/**
	 * The loading dialog appears from onRequestStarted and is dismissed when onLoginResult
	 * arrives. The other callbacks are left empty because this request only reports through
	 * onLoginResult.
	 */
	private void login(final String username, final String password) {
		final LoadingDialog dialog = new LoadingDialog(this);

		LoginManager lm = new LoginManager(this, false, new LoginManager.LoginCallback() {
			@Override
			public void onRequestStarted() {
				dialog.show(LoginActivity.this);
			}

			@Override
			public void onLoginResult(LoginManager.DownloadStatusType status, int code) {
				dialog.dismiss();
				switch (status) {
					case SUCCESS: {
						CityDatabase db = new CityDatabase(LoginActivity.this);
						// Stored credentials are cleared before the pair that just succeeded is
						// saved.
						db.clearCredentials();
						db.saveCredentials(username, password);
						// Setting firstLaunch lets info-window taps in HotelMapFragment pass its
						// login check.
						Splash.firstLaunch = true;
						setResult(RESULT_OK);
						finish();
						break;
					}
					default:
						// Any status other than SUCCESS shows the message that the status builds
						// from the returned code.
						Toast.makeText(LoginActivity.this, status.getString(LoginActivity.this, code), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onCodeValidated(LoginManager.DownloadStatusType status, int code, String token, int expireSeconds) {

			}

			@Override
			public void onRegisterResult(LoginManager.DownloadStatusType status, int code) {

			}

			@Override
			public void onCodeRequested(LoginManager.DownloadStatusType status, int code, String token, int expireSeconds) {

			}

			@Override
			public void onNewPasswordResult(LoginManager.DownloadStatusType status, int code) {

			}
		});

		lm.login(username, password, false);
	}

	/**
	 * Both text watchers call this after every edit. Text that fails
	 * Validators.isValidEnglishInput empties the whole field instead of removing only the bad
	 * characters. While a clear is in progress it returns true at once, so the nested watcher call
	 * does nothing.
	 */
	private boolean validateInput(TextView field, String userInput) {
		if(clearingText)
			return true;

		if(!Validators.isValidEnglishInput(userInput)) {
			clearingText = true;
			field.setText("");
			clearingText = false;
			if (showHint) {
				showHint = false;
				final MessageDialog dialog = new MessageDialog(this, getString(R.string.message_type_english));
				dialog.show(this);
				dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
			return false;
		}

		return true;
	}

	/**
	 * Unlike login, this shows the loading dialog before the request is sent. onNewPasswordResult
	 * dismisses it and toasts either the success message or the status message.
	 */
	private void resetPassword(String username) {
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show(this);
		LoginManager mgr = new LoginManager(this, false, new LoginManager.LoginCallback() {
			@Override
			public void onRequestStarted() {

			}

			@Override
			public void onLoginResult(LoginManager.DownloadStatusType status, int code) {

			}

			@Override
			public void onCodeValidated(LoginManager.DownloadStatusType status, int code, String token, int expireSeconds) {

			}

			@Override
			public void onRegisterResult(LoginManager.DownloadStatusType status, int code) {

			}

			@Override
			public void onCodeRequested(LoginManager.DownloadStatusType status, int code, String token, int expireSeconds) {

			}

			@Override
			public void onNewPasswordResult(LoginManager.DownloadStatusType status, int code) {
				loadingDialog.dismiss();
				Toast finalToast;
				if (status != LoginManager.DownloadStatusType.SUCCESS)
					finalToast = Toast.makeText(LoginActivity.this, status.getString(LoginActivity.this, code), Toast.LENGTH_LONG);
				else {
					finalToast = Toast.makeText(LoginActivity.this, getString(R.string.message_password_sms_sent_successfully), Toast.LENGTH_LONG);
				}

				finalToast.show();
			}
		});
		mgr.sendNewPassword(username);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1004: result of the register screen
		if (requestCode == 1004) {
			if (resultCode == RESULT_OK) {
				// A successful registration is passed to this screen's caller as RESULT_OK, the
				// same result a login gives.
				setResult(RESULT_OK);
				finish();
			} else {
				if (data == null)
					return;

				Bundle bundle = data.getExtras();
				if (bundle == null)
					return;

				// A registration that ended without success can still return a username. It is
				// copied into the username field, and focus moves to the password when the
				// username is not empty.
				String username = bundle.getString(USER_NAME_KEY, "");
				usernameField.setText(username);

				if(!username.isEmpty())
					passwordField.requestFocus();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With lockBack set, the key press is swallowed and the screen stays open.
		if (lockBack)
			return;

		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the keyboard closed until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_login);

		Toolbar toolbar = ((Toolbar) findViewById(R.id.activity_login_toolbar));
		setSupportActionBar(toolbar);
		(findViewById(R.id.activity_login_toolbar_parent)).setBackgroundColor(Splash.themeBackgroundColor);
		((TextView) findViewById(R.id.activity_login_toolbar_title)).setTextColor(Splash.themeTextColor);


		usernameField = (MyMaterialEditText) findViewById(R.id.activity_login_content_username);
		usernameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				validateInput(usernameField, editable.toString());
			}
		});
		passwordField = (MyMaterialEditText) findViewById(R.id.activity_login_content_password);
		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				validateInput(passwordField, editable.toString());
			}
		});


		MyButton button = (MyButton) findViewById(R.id.activity_login_content_login);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed before the empty check, so input of only spaces counts
				// as empty.
				String username = usernameField.getText().toString().trim();
				String password = passwordField.getText().toString().trim();
				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
					Toast.makeText(LoginActivity.this, getString(R.string.message_enter_user_pass), Toast.LENGTH_SHORT).show();
					return;
				}
				login(username, password);
			}
		});

		((TextView) findViewById(R.id.activity_login_content_no_account_title)).setTextColor(Color.BLACK);
		Button registerButton = (Button) findViewById(R.id.activity_login_content_register);
		registerButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
		registerButton.setTextColor(Color.BLACK);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("mobileNumber", mobileNumber);
				intent.putExtra("userName", userName);
				intent.putExtra("userFamily", userFamily);
				// onActivityResult matches this request code 1004.
				startActivityForResult(intent, 1004);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});

		Button forgetButton = (Button) findViewById(R.id.activity_login_content_forget);
		forgetButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
		forgetButton.setTextColor(Color.BLACK);
		forgetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The username must be non-empty and pass Validators.isValidIranMobile before the
				// confirmation dialog appears. Only the accept button goes on to resetPassword.
				final String username = usernameField.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(LoginActivity.this, getString(R.string.message_enter_username), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Validators.isValidIranMobile(username)) {
					Toast.makeText(LoginActivity.this, getString(R.string.message_mobile_phone_incorrect), Toast.LENGTH_SHORT).show();
					return;
				}

				final YesNoDialog dialog = new YesNoDialog(LoginActivity.this);
				dialog.setTitle(getString(R.string.send_new_password));
				dialog.setMessage(getString(R.string.message_are_you_sure));
				dialog.show(LoginActivity.this);
				dialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						resetPassword(username);
					}
				});
				dialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		});


		// Without extras the defaults stand: back works, the fields are empty and registration is
		// not opened.
		Bundle parameters = getIntent().getExtras();

		if (parameters != null) {
			lockBack = parameters.getBoolean(LOCK_BACK_KEY, false);
			String username = parameters.getString(USER_NAME_KEY, "");
			usernameField.setText(username);
			if (!username.isEmpty())
				passwordField.requestFocus();
			// The three register values are read only on this path, so in every other case the
			// register button sends empty strings.
			if(parameters.getBoolean(SHOW_REGISTER_KEY, false)) {
				mobileNumber = parameters.getString("mobileNumber", "");
				userName = parameters.getString("userName", "");
				userFamily = parameters.getString("userFamily", "");
				// This runs after the three fields are read, so the register intent carries the
				// values passed in. A recreated screen opened it the first time already.
				if (savedInstanceState == null)
					registerButton.callOnClick();
			}
		}
	}
}
