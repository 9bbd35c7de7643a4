/*
 * Social sign-in screen where the Facebook and Twitter buttons each end in a Parse user login,
 * after which the activity finishes; the cancel text also closes it. Facebook results go through
 * the callback manager to ParseFacebookUtils.logInInBackground, while a Twitter session is first
 * checked with verifyCredentials and its screen name and profile image URL go to
 * ParseHelper.saveParseUser. Results of the login flows arrive in onActivityResult and are
 * forwarded to the callback manager, Parse and the Twitter button. An access token tracker,
 * running between onResume and onPause, logs the Parse user out and resets the logo when the
 * Facebook token goes away. One progress dialog is shown for the Parse step and dismissed in its
 * callback.
 */
package me.dwnld;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import java.util.Arrays;

import me.dwnld.core.network.manager.ParseHelper;
import me.dwnld.utils.DLog;

public class ActivityLoginFromSocial extends BaseActivity {

    private ProgressDialog progressDialog;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;

    private ImageView ivLoginLogo;
    private TwitterLoginButton twitterLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initViews, which registers the Facebook button callback with it.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login_from_social);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // Only a vanished token, as after a Facebook logout, is acted on; a new or
                // refreshed token is ignored here. The logo goes back to the white profile icon on
                // a blue circle.
                if (currentAccessToken == null) {
                    ParseUser.logOutInBackground();
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_profile);
                    drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
                    ivLoginLogo.setImageDrawable(drawable);
                    ivLoginLogo.setBackgroundResource(R.drawable.circle_blue);
                }
            }
        };
        initViews();
    }

    private void initViews() {
        ivLoginLogo = (ImageView) findViewById(R.id.iv_login);
        // The default logo is a white profile icon; when the user has a photo URL the background
        // is cleared and the photo is loaded into the same view.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_profile);
        drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        ivLoginLogo.setImageDrawable(drawable);
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("profilePhotoURL") != null) {
            ivLoginLogo.setBackgroundColor(Color.TRANSPARENT);
            ImageLoader.getInstance().displayImage(ParseUser.getCurrentUser().getString("profilePhotoURL"), ivLoginLogo);
        }
        LoginButton loginButton = (LoginButton)findViewById(R.id.facebook_login_button);
        // Asks Facebook only for email and public profile read permissions.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                progressDialog.show();
                // The Facebook access token is handed to Parse; on success the screen closes, and
                // on failure a toast shows the message and the screen stays open.
                ParseFacebookUtils.logInInBackground(loginResult.getAccessToken(), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException err) {
                        progressDialog.dismiss();
                        if (err == null)
                            finish();
                        else
                            Toast.makeText(ActivityLoginFromSocial.this, err.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });


            }

            // Cancelling the Facebook dialog leaves the screen as it is.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                // Facebook errors are both logged and shown to the user.
                DLog.logException(TAG, exception);
                Toast.makeText(ActivityLoginFromSocial.this, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
                // The session result is not read directly; the account lookup supplies the user
                // whose screenName and profileImageUrl are passed on to Parse.
                twitterApiClient.getAccountService().verifyCredentials(false, false, new Callback<User>() {
                    @Override
                    public void success(final Result<User> userResult) {
                        // The progress dialog appears only after Twitter has verified the
                        // credentials. A verification failure is logged but not shown to the user.
                        progressDialog.show();
                        // ParseHelper reports through the same kind of callback as the Facebook
                        // path, so success and failure are handled identically.
                        ParseHelper.getInstance(ActivityLoginFromSocial.this).saveParseUser(userResult.data.screenName, userResult.data.profileImageUrl, new LogInCallback() {
                            @Override
                            public void done(ParseUser parseUser, ParseException err) {
                                progressDialog.dismiss();
                                if (err == null)
                                    finish();
                                else
                                    Toast.makeText(ActivityLoginFromSocial.this, err.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }


                    @Override
                    public void failure(TwitterException exception) {
                        DLog.logException(TAG, exception);
                    }
                });
            }

            // A failed Twitter login leaves the screen unchanged and shows nothing.
            @Override
            public void failure(TwitterException exception) {

            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLoginFromSocial.this.finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three receive every result; this forwarding is what lets the Facebook, Parse and
        // Twitter login flows complete their callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking runs only while the screen is in the foreground and is paired with stopTracking
        // in onPause.
        accessTokenTracker.startTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        accessTokenTracker.stopTracking();
    }

}
