/*
 * Drives the login screen: a welcome panel leads by fade transitions to a sign-in panel (which has
 * a reset-password subpanel), an invite-code panel and a request-invite form, plus a hidden
 * partner shortcut panel. onCreateView inflates the layout and calls findViews, whose init methods
 * store each panel in a field and attach click listeners. Every panel change goes through
 * swapLayoutWithFadeAnimation, which also fades the partner panel out. Sign-in, password reset,
 * invite codes and demo entry are passed to ActivityMain. Only the invite request calls ApiHelper
 * itself, on a background task that shows the shared progressDialog while it runs.
 */
package me.dwnld.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.adapters.DoubleTapView;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.utils.Utils;

public class FragmentLogin extends NavFragment {

    /**
     * Fixed credentials for the welcome panel's demo entry. DEMO_LOGIN is also used in
     * initSignInLayout to keep a stored demo email out of the email field.
     */
    private static final String DEMO_LOGIN = "demo.user@login.example";
    private static final String DEMO_PASSWORD = "DEMO_PASSWORD_PLACEHOLDER";
    private static final String DEMO_PARTNER_ID = "DEMO_PARTNER_ID_PLACEHOLDER";
    /**
     * Used for both halves of a panel swap, fade-out then fade-in, so a full swap takes twice this
     * value, 600 in all.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Panel roots assigned by the init methods. Listeners read them only when clicked, after
     * findViews has filled them all.
     */
    private View signInLayout;
    private View inviteCodeLayout;
    private View requestInviteLayout;
    private View partnersStubLayout;
    private View welcomeLoginLayout;

    private EditText etEmail;
    private EditText etInviteCode;
    /**
     * Created once per onCreateView and shared by every invite request. It is shown before the
     * background call and dismissed when the result arrives.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActivityMain) getActivity()).getActionBarController().hide();
        // The inflated layout is the fragment's view and holds every panel found below.
        View rootView = inflater.inflate(R.layout.login, null);

        findViews(rootView);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only the first, so the black action bar background is applied
        // again when the user returns to the screen.
        super.onResume();
        ((ActivityMain) getActivity()).setActionbarBg(Color.BLACK);
    }

    /**
     * The welcome listeners name signInLayout, inviteCodeLayout and requestInviteLayout before
     * those fields are assigned. This works because the fields are read only on click, after every
     * init here has run.
     */
    private void findViews(View rootView) {
        initWelcomeLayout(rootView);
        initSignInLayout(rootView);
        initInviteCodeLayout(rootView);
        initStubContent(rootView);
        initRequestInviteLayout(rootView);
    }

    private void initWelcomeLayout(View rootView) {
        welcomeLoginLayout = rootView.findViewById(R.id.login_welcome_layout);
        View btnSignIn = welcomeLoginLayout.findViewById(R.id.bt_sign_in);
        View btnRequestInvite = welcomeLoginLayout.findViewById(R.id.bt_request_invite);
        View btnInviteToken = welcomeLoginLayout.findViewById(R.id.bt_invite_token);
        View btnEnterDemo = welcomeLoginLayout.findViewById(R.id.tv_enter_demo);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapLayoutWithFadeAnimation(welcomeLoginLayout, signInLayout);
            }
        });

        // Stores the demo flag in PropertyManager before the login request, then signs in with the
        // fixed demo credentials.
        btnEnterDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);
                PropertyManager.getInstance(getActivity()).setIsDemo(true);
                ((ActivityMain) getActivity()).login(DEMO_LOGIN, DEMO_PASSWORD, DEMO_PARTNER_ID, true);
            }
        });

        btnInviteToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapLayoutWithFadeAnimation(welcomeLoginLayout, inviteCodeLayout);
            }
        });

        btnRequestInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapLayoutWithFadeAnimation(welcomeLoginLayout, requestInviteLayout);
            }
        });
    }

    private void initSignInLayout(View rootView) {
        signInLayout = rootView.findViewById(R.id.login_layout);
        etEmail = (EditText) signInLayout.findViewById(R.id.et_email);
        // Prefills the email saved from an earlier login. If that email is DEMO_LOGIN the field
        // stays empty, so a past demo session does not show up as the user's own email.
        String loginEmail = PropertyManager.getInstance(getActivity()).getLoginEmail();
        if (!DEMO_LOGIN.equals(loginEmail)) {
            etEmail.setText(loginEmail);
        }
        final EditText etPassword = (EditText) signInLayout.findViewById(R.id.et_password);
        final EditText etPartnerId = (EditText) signInLayout.findViewById(R.id.et_partner_id);

        final LinearLayout resetPasswordLayout = (LinearLayout) signInLayout.findViewById(R.id.reset_password_layout);
        final LinearLayout mainLoginContentLayout = (LinearLayout) signInLayout.findViewById(R.id.login_main_content_layout);

        // The partner ID field and its divider are hidden together. The login click still reads
        // the hidden field's text and passes it on.
        if (PropertyManager.getInstance().hidePartnerIdField()) {
            View etPartnerIdDivider = signInLayout.findViewById(R.id.partner_id_divider);
            etPartnerId.setVisibility(View.GONE);
            etPartnerIdDivider.setVisibility(View.GONE);
        }

        signInLayout.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);
                // Only the email is checked here. Password and partner ID go to login exactly as
                // typed, including empty text. The keyboard is closed before the request, using
                // the email field's window token.
                if (Utils.isValidEmail(etEmail.getText().toString())) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                    ((ActivityMain) getActivity()).login(etEmail.getText().toString(), etPassword.getText().toString(), etPartnerId.getText().toString(), true);
                } else {
                    Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_LONG).show();
                }

            }
        });

        signInLayout.findViewById(R.id.tv_cancel_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapLayoutWithFadeAnimation(signInLayout, welcomeLoginLayout);
            }
        });

        signInLayout.findViewById(R.id.tv_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps only the inner content inside signInLayout, so the sign-in panel itself
                // stays visible while the reset form replaces its fields.
                swapLayoutWithFadeAnimation(mainLoginContentLayout, resetPasswordLayout);
            }
        });

        resetPasswordLayout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapLayoutWithFadeAnimation(resetPasswordLayout, mainLoginContentLayout);
            }
        });

        resetPasswordLayout.findViewById(R.id.bt_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);

                // The reset form has no email field of its own. It reuses etEmail from the main
                // sign-in content, so an address typed there carries over.
                if (Utils.isValidEmail(etEmail.getText().toString())) {
                    ((ActivityMain) getActivity()).restorePassword(etEmail.getText().toString());
                } else {
                    Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void initInviteCodeLayout(View rootView) {
        inviteCodeLayout = rootView.findViewById(R.id.invite_code_layout);
        etInviteCode = (EditText) inviteCodeLayout.findViewById(R.id.et_invite_code);
        // The invite code is sent to ActivityMain unchecked, even when empty. No click animation
        // or progress is shown here.
        inviteCodeLayout.findViewById(R.id.bt_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).inviteCode(etInviteCode.getText().toString());
            }
        });

        inviteCodeLayout.findViewById(R.id.tv_cancel_invte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapLayoutWithFadeAnimation(inviteCodeLayout, welcomeLoginLayout);
            }
        });
    }

    private void initRequestInviteLayout(View rootView) {
        requestInviteLayout = rootView.findViewById(R.id.request_invite_layout);

        final EditText etName = (EditText) requestInviteLayout.findViewById(R.id.et_name);
        final EditText etEmailAddress = (EditText) requestInviteLayout.findViewById(R.id.et_email_address);
        final EditText etWebSite = (EditText) requestInviteLayout.findViewById(R.id.et_website_url);
        final EditText etReferralCode = (EditText) requestInviteLayout.findViewById(R.id.et_referral_code);

        requestInviteLayout.findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field text is copied into final locals on the UI thread, so the background task
                // never reads the EditText views.
                final String name = etName.getText().toString();
                final String email = etEmailAddress.getText().toString();
                final String website = etWebSite.getText().toString();
                final String referralCode = etReferralCode.getText().toString();

                // A valid email and a non-empty name are required. Website and referral code may
                // be empty. If only the name is missing, the toast still shows the not_valid_email
                // message.
                if (Utils.isValidEmail(etEmailAddress.getText()) && etName.length() != 0) {
                    progressDialog.show();

                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Runs off the UI thread. The Boolean it returns reaches onPostExecute
                            // back on the UI thread.
                            return ApiHelper.requestInvite(name, email, website, referralCode);
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            // The screen may have been left before the answer came.
                            if (!isPresent()) {
                                return;
                            }
                            // The dialog is dismissed only after the presence check. If the screen
                            // was left, the method returns early and the dialog is not dismissed
                            // here.
                            progressDialog.dismiss();
                            if (success) {
                                // On success, pressing OK in the info dialog swaps the request
                                // form back to the welcome panel.
                                showInfoDialog(
                                        getString(R.string.request_invite_title),
                                        getString(R.string.request_invite_message));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.error_invite), Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.not_valid_email), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestInviteLayout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapLayoutWithFadeAnimation(requestInviteLayout, welcomeLoginLayout);
            }
        });
    }

    /**
     * The partner panel is faded out on every swap, so it never stays over a newly shown panel.
     * The new panel is made visible only in the fade-out end callback. With 300 per fade, the old
     * panel takes 300 to vanish and the new one 300 more to appear.
     */
    private void swapLayoutWithFadeAnimation(View viewToGone, final View viewToAppear) {
        AnimationHelper.fadeOutGone(partnersStubLayout);
        AnimationHelper.fadeOutGone(viewToGone, ANIMATION_DURATION, new AnimationHelper.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // Visibility is set inside the callback so both panels are never visible at the
                // same moment.
                viewToAppear.setVisibility(View.VISIBLE);
                AnimationHelper.fadeIn(viewToAppear, ANIMATION_DURATION, null);
            }
        });
    }

    /**
     * Only the invite success path uses this dialog. Its OK button returns from the request-invite
     * panel to the welcome panel, with no separate cancel action.
     */
    private void showInfoDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                swapLayoutWithFadeAnimation(requestInviteLayout, welcomeLoginLayout);
            }
        }).create().show();
    }

    private void initStubContent(View rootView) {
        // Assigned here, and swapLayoutWithFadeAnimation uses it on every panel change, so any
        // swap relies on this lookup having run in findViews.
        partnersStubLayout = rootView.findViewById(R.id.partners_layout);
        DoubleTapView tvTitle = (DoubleTapView) rootView.findViewById(R.id.tv_title);

        // Double tap on the title toggles the partner demo shortcuts, only for client builds
        tvTitle.setOnDoubleTapListener(new DoubleTapView.DoubleTapListener() {
            @Override
            public boolean onDoubleTap(View view) {
                boolean consumed = false;
                if ("internal".equalsIgnoreCase("client")) {
                    // Each double tap flips the panel: visible slides it down out of view,
                    // anything else slides it up into view.
                    if (partnersStubLayout.getVisibility() == View.VISIBLE) {
                        AnimationHelper.animateHideViewToBottom(partnersStubLayout);
                    } else {
                        AnimationHelper.animateShowViewFromBottom(partnersStubLayout);
                    }
                    consumed = true;
                }
                // Stays false when the toggle branch is skipped, so the double tap is reported as
                // not handled.
                return consumed;
            }
        });

        // Each partner row signs in with its own fixed email and partner ID but the same password.
        // Unlike the welcome panel's demo entry, these rows do not set the demo flag in
        // PropertyManager before logging in.
        partnersStubLayout.findViewById(R.id.ll_knstrct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);
                ((ActivityMain) getActivity()).login("demo+partner1@partners.example", "PARTNER_DEMO_PASSWORD_PLACEHOLDER", "PARTNER_ID_1_PLACEHOLDER", true);
            }
        });

        partnersStubLayout.findViewById(R.id.ll_hodinkee).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);
                ((ActivityMain) getActivity()).login("demo+partner2@partners.example", "PARTNER_DEMO_PASSWORD_PLACEHOLDER", "PARTNER_ID_2_PLACEHOLDER", true);
            }
        });

        partnersStubLayout.findViewById(R.id.ll_baker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);
                ((ActivityMain) getActivity()).login("demo+partner3@partners.example", "PARTNER_DEMO_PASSWORD_PLACEHOLDER", "PARTNER_ID_3_PLACEHOLDER", true);
            }
        });

        partnersStubLayout.findViewById(R.id.ll_pitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);
                ((ActivityMain) getActivity()).login("demo+partner4@partners.example", "PARTNER_DEMO_PASSWORD_PLACEHOLDER", "PARTNER_ID_4_PLACEHOLDER", true);
            }
        });

    }
}
