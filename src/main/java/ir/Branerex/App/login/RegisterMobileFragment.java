/*
 * The first registration step: a mobile number field, filled in from the arguments, that turns
 * green or red as the text passes or fails Validators.isValidIranMobile. Pressing the button
 * passes a valid, trimmed number to RegisterListener.resendToken. newInstance puts the number in
 * the arguments bundle and the listener in a field.
 */
package ir.Branerex.App.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Validators;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.MyMaterialEditText;

public class RegisterMobileFragment extends Fragment {

    /**
     * The listener is held only in a field, not in the arguments, so a fragment created by any
     * other path has none. Both uses check for null.
     */
    RegisterListener listener;

    public static RegisterMobileFragment newInstance(String mobileNumber, RegisterListener listener) {
        RegisterMobileFragment fragment = new RegisterMobileFragment();
        fragment.setListener(listener);

        Bundle bundle = new Bundle();
        bundle.putString("mobileNumber", mobileNumber);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_mobile, container, false);

        // A missing argument leaves the field empty.
        final String mobileNumber = getArguments().getString("mobileNumber", "");

        final MyMaterialEditText phone = (MyMaterialEditText) view.findViewById(R.id.fragment_register_mobile_phone);
        phone.setText(mobileNumber);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The colour is only feedback on each edit; the button makes its own check before
                // anything is sent.
                if (Validators.isValidIranMobile(phone.getText().toString())) {
                    phone.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                } else
                    phone.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            }
        });

        MyButton registerButton = (MyButton) view.findViewById(R.id.fragment_register_mobile_login);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobNumber = phone.getText().toString().trim();
                // An invalid number shows a toast, and nothing reaches the listener.
                if (!Validators.isValidIranMobile(mobNumber)) {
                    Toast.makeText(getContext(), getString(R.string.message_mobile_phone_incorrect), Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null) {
                        listener.resendToken(mobNumber);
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
