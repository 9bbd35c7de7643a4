// Stand-in for com.facebook.login.widget.LoginButton (Facebook Android SDK 4.x). Facebook is not reached:
// a click while logged out signs in the local stand-in identity (its token becomes current and the
// registered callback gets onSuccess); a click while logged in logs out (the current token is cleared,
// which AccessTokenTrackers are told about).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    /** The stand-in Facebook identity: its user id is the name the app shows. */
    public static final String LOCAL_USER_ID = "facebook_reader";
    public static final String LOCAL_TOKEN = "local-facebook-token";

    private final CharSequence loginText;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loginText = getText();
        updateText();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    AccessToken.setCurrentAccessToken(null);
                    updateText();
                    return;
                }
                AccessToken token = new AccessToken(LOCAL_TOKEN, LOCAL_USER_ID);
                AccessToken.setCurrentAccessToken(token);
                updateText();
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    /** The stand-in grants every permission; nothing to ask for. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void updateText() {
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : loginText);
    }
}
