/*
 * The second registration step. It sends the entered code to RegisterListener.onValidateCode,
 * along with the mobile number and token from the arguments. A CountDownTimer started in
 * onCreateView shows the time left on the send-again text and sets resendEnabled when it finishes.
 * Until then, taps on that text are ignored; afterwards each tap asks the listener to resend to
 * the same number.
 */
package ir.Branerex.App.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.MyMaterialEditText;

import java.util.Locale;

public class ValidateCodeFragment extends Fragment {

    RegisterListener listener;
    /**
     * This stays false while the countdown runs. Only onFinish sets it true, and startCountdown
     * resets it.
     */
    boolean resendEnabled = false;

    public static ValidateCodeFragment newInstance(String mobileNumber, String token, int secondsCounter, RegisterListener listener) {
        ValidateCodeFragment fragment = new ValidateCodeFragment();
        fragment.setListener(listener);

        Bundle bundle = new Bundle();
        bundle.putString("mobileNumber", mobileNumber);
        bundle.putString("token", token);
        bundle.putInt("expireSeconds", secondsCounter);
        fragment.setArguments(bundle);

        return fragment;
    }


    private void startCountdown(final TextView sendAgain, int expireSeconds) {
        // It is reset first so that a restarted countdown blocks resending again.
        resendEnabled = false;
        // The resend countdown always runs for five minutes
        new CountDownTimer(300000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // When isVisible() is false the timer cancels itself, so later ticks do not touch
                // sendAgain.
                if (!isVisible()) {
                    cancel();
                    return;
                }
                // For example, with 125000 ms left, 125000/60000 gives 2 minutes and 125000/1000 %
                // 60 gives 5 seconds, shown as "(02:05)" after the send-again text.
                sendAgain.setText(String.format(Locale.ENGLISH, "%s (%02d:%02d)", getString(R.string.send_code_again), millisUntilFinished / (60 * 1000) % 60, millisUntilFinished / 1000 % 60));
            }

            @Override
            public void onFinish() {
                // If the fragment isn't visible when time runs out, resendEnabled stays false and
                // the text keeps its last countdown value.
                if (!isVisible())
                    return;

                // The black colour and the plain label mark the text as tappable again.
                sendAgain.setTextColor(Color.BLACK);
                sendAgain.setText(getString(R.string.send_code_again));
                resendEnabled = true;
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_validate_mobile, container, false);


        final String mobileNumber = getArguments().getString("mobileNumber", "");
        final String token = getArguments().getString("token", "");
        // Missing arguments fall back to an empty number and token and to 300 seconds.
        int expireSeconds = getArguments().getInt("expireSeconds", 300);

        final MyMaterialEditText codeEditText = (MyMaterialEditText) view.findViewById(R.id.fragment_validate_code);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView sendAgain = (TextView) view.findViewById(R.id.fragment_validate_send_again);
        sendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the countdown do nothing.
                if (!resendEnabled)
                    return;
                if (listener != null)
                    listener.resendToken(mobileNumber);
            }
        });


        // Each call to onCreateView, including one that rebuilds the view, starts its own timer.
        startCountdown(sendAgain, expireSeconds);


        MyButton validateButton = (MyButton) view.findViewById(R.id.fragment_validate_login);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String code = codeEditText.getText().toString().trim();
                // Only an empty code is rejected here; any other text goes to the listener to be
                // checked.
                if (code.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.message_wrong_code), Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null) {
                        listener.onValidateCode(mobileNumber, token, code);
                    }
                }
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context context) {
        // The host has to be a RegisterActivity
        RegisterActivity activity = (RegisterActivity) context;

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }
}
