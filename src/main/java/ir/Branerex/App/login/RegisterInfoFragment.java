/*
 * Collects the user's first name, last name and a password typed twice, as the last registration
 * step. Its arguments carry the mobile number, the token, the token lifetime in seconds and name
 * prefills. A countdown started along with the view clears tokenValid when that lifetime runs out.
 * Both password fields empty themselves on input that Validators rejects as non-English. On submit
 * it checks the fields in order, then either asks the listener to finish registration with the
 * token or, if the token has expired, to resend a code for the same number.
 */
package ir.Branerex.App.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Validators;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.MyMaterialEditText;
import ir.Branerex.App.ui.dialog.MessageDialog;

public class RegisterInfoFragment extends Fragment {

    /**
     * Set through newInstance rather than through the arguments bundle, so a fragment rebuilt from
     * saved state has no listener. That is why each call is guarded by a null check.
     */
    RegisterListener listener;
    // Becomes false once the token lifetime has run out.
    boolean tokenValid = true;
    // Suppresses re-validation while a rejected field is being cleared.
    private boolean clearing = false;
    /**
     * Limits the English-only hint dialog to the first rejected input for the life of this
     * fragment instance.
     */
    private boolean showHint = true;
    /**
     * Rejected input wipes the whole field, not just the last character: typing a rejected letter
     * after "abc" leaves the field empty.
     */
    private void validateInput(final TextView editText, String s) {
        if (clearing)
            return;
        if (!Validators.isValidEnglishInput(s)) {
            // setText runs the field's TextWatcher again at once, which calls back into this
            // method; the flag makes that nested call return immediately.
            clearing = true;
            editText.setText("");
            clearing = false;

            if (showHint) {

                showHint = false;
                final MessageDialog dialog = new MessageDialog(getContext(), getString(R.string.message_type_english));
                dialog.show(getContext());
                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }

        }
    }

    /**
     * The listener is stored directly on the instance. All other values go into the arguments and
     * are read back in onCreateView.
     */
    public static RegisterInfoFragment newInstance(String mobileNumber, String token, int expireSeconds, String name, String family, RegisterListener aListener) {
        RegisterInfoFragment frag = new RegisterInfoFragment();
        frag.setListener(aListener);
        Bundle args = new Bundle();
        args.putString("mobileNumber", mobileNumber);
        args.putString("token", token);
        args.putInt("expireSeconds", expireSeconds);
        args.putString("userName", name);
        args.putString("userFamily", family);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context activity) {
        // The cast requires the host to be a RegisterActivity; any other host throws
        // ClassCastException here.
        RegisterActivity aActivity = (RegisterActivity) activity;
        super.onAttach(activity);

    }


    private void startCountdown(int expireSeconds) {
        tokenValid = true;

        // Seconds become milliseconds for the timer: the default of 300 gives 300000 ms, ticking
        // each second with nothing done per tick.
        new CountDownTimer(expireSeconds * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // If the fragment is not visible when time runs out, tokenValid is left true.
                if (!isVisible()) {
                    return;
                }

                tokenValid = false;
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_register_user_info, container, false);

        final String mobileNumber = getArguments().getString("mobileNumber", "");


        final String token = getArguments().getString("token", "");
        // Without an expireSeconds argument, the token lifetime defaults to 5 * 60 = 300 seconds.
        final int expireSeconds = getArguments().getInt("expireSeconds", 5 * 60);

        final String userName = getArguments().getString("userName", "");
        final String userFamily = getArguments().getString("userFamily", "");

        final MyMaterialEditText name = (MyMaterialEditText) rootView.findViewById(R.id.fragment_register_name);
        name.requestFocus();
        name.setText(userName);

        final MyMaterialEditText family = (MyMaterialEditText) rootView.findViewById(R.id.fragment_register_lastname);
        family.setText(userFamily);

        final MyMaterialEditText p1 = (MyMaterialEditText) rootView.findViewById(R.id.fragment_register_pass);
        // A prefilled last name moves focus from the name field to the first password field.
        if(!userFamily.isEmpty())
            p1.requestFocus();
        p1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                validateInput(p1, arg0.toString());
            }
        });

        final MyMaterialEditText p2 = (MyMaterialEditText) rootView.findViewById(R.id.fragment_register_pass_repeat);

        p2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                validateInput(p2, arg0.toString());
            }
        });

        final MyButton btnLogin = (MyButton) rootView.findViewById(R.id.fragment_register_login);


        // Runs every time the view is created, so a recreated view restarts the full lifetime and
        // sets tokenValid back to true.
        startCountdown(expireSeconds);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Values are trimmed before all checks, so surrounding spaces neither count toward
                // the password length nor get sent.
                String userName = name.getText().toString().trim();
                String userFamily = family.getText().toString().trim();
                String password = p1.getText().toString().trim();
                String repeatPassword = p2.getText().toString().trim();

                if (TextUtils.isEmpty(userName)
                        || TextUtils.isEmpty(userFamily)) {
                    Toast.makeText(getContext(), getString(R.string.message_enter_name_family), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passwords need at least five characters after trimming; " abcd " trims to 4 and
                // is rejected.
                if (password.length() < 5) {
                    Toast.makeText(getContext(), getString(R.string.message_password_length_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!password.equals(repeatPassword)) {
                    Toast.makeText(getContext(), getString(R.string.message_wrong_repeat_password), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Expiry is checked last, so field errors are reported first. An expired token
                // starts a new code request instead of submitting. When that request succeeds,
                // RegisterActivity shows the code entry step again.
                if (!tokenValid) {
                    Toast.makeText(getContext(), getString(R.string.message_expire_final_token), Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.resendToken(mobileNumber);
                    }
                    return;
                }

                if (listener != null) {
                    listener.verifyRegistration(mobileNumber, userName, userFamily, password,token);
                }

            }
        });

        return rootView;

    }

    public void setListener(RegisterListener aListener) {
        listener = aListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
