/*
 * Asks the user to choose and confirm a password for the account whose email is shown. It then
 * passes that password, together with the partner id, user API id and signing key from its
 * arguments, to the host ActivityMain's setPassword. onCreate reads the arguments and initViews
 * looks up the fields. A tap on the set button goes through validatePassword before anything is
 * sent.
 */
package me.dwnld.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.utils.AnimationHelper;

public class FragmentChoosePassword extends NavFragment {

    private static final String EMAIL = "email";
    private static final String PARTNER_ID = "partnerId";
    private static final String USER_API_ID = "userApiId";
    private static final String SIGNING_KEY = "signingKey";

    /**
     * Assigned in initViews; validatePassword and the click handler read them, so they are null
     * before onCreateView.
     */
    EditText etPassword;
    EditText etPasswordConfirm;
    private String email;
    private String partnerId;
    private String userApiId;
    private String signingKey;

    /**
     * Values travel in the arguments, so a fragment recreated by the system from saved state
     * gets them back.
     */
    public static FragmentChoosePassword newInstance(String email, String partnerId, String userApiId, String signingKey) {
        FragmentChoosePassword fragmentChoosePassword = new FragmentChoosePassword();
        Bundle args = new Bundle();
        args.putString(EMAIL, email);
        args.putString(PARTNER_ID, partnerId);
        args.putString(USER_API_ID, userApiId);
        args.putString(SIGNING_KEY, signingKey);
        fragmentChoosePassword.setArguments(args);
        return fragmentChoosePassword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email = getArguments().getString(EMAIL);
        partnerId = getArguments().getString(PARTNER_ID);
        userApiId = getArguments().getString(USER_API_ID);
        signingKey = getArguments().getString(SIGNING_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's layout_ attributes are not applied.
        View rootView = inflater.inflate(R.layout.choose_password_layout, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        TextView tvAccountEmail = (TextView) view.findViewById(R.id.tv_account_email);
        tvAccountEmail.setText(email);

        etPassword = (EditText) view.findViewById(R.id.et_choose_password);
        etPasswordConfirm = (EditText) view.findViewById(R.id.et_confirm_password);

        TextView btnSetPassword = (TextView) view.findViewById(R.id.bt_set_password);
        btnSetPassword.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A failed check has already shown its toast, so a rejected tap does
                        // nothing more.
                        if (validatePassword()) {
                            AnimationHelper.viewClickedAnimation(v);
                            ((ActivityMain) getActivity()).setPassword(
                                    email,
                                    etPassword.getText().toString(),
                                    partnerId,
                                    userApiId,
                                    signingKey
                            );
                            // The keyboard is hidden only after setPassword has been handed the
                            // values.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);

                        }
                    }
                });
    }

    /**
     * The checks run in order and only the first failure is reported. For example, "abc1234" (7
     * characters) gets the too-short message even if the confirmation differs, while two matching
     * 8-character entries pass.
     */
    private boolean validatePassword() {
        boolean valid = false;
        if (etPassword.getText().length() < 8) {
            Toast.makeText(getActivity(), R.string.password_short, Toast.LENGTH_LONG).show();
        } else if (!etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {
            Toast.makeText(getActivity(), R.string.password_not_match, Toast.LENGTH_LONG).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public boolean onBackPressed() {
        // On back, reports false to partnerUpdatePassword analytics and returns false.
        AnalyticsApp.getInstance().partnerUpdatePassword(false);
        return false;
    }
}
