// Stand-in for com.twitter.sdk.android.core.identity.TwitterLoginButton (Twitter Kit for Android). Twitter is
// not reached: a click signs in the local stand-in identity (it becomes TwitterCore's active session) and
// reports the session to the callback.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    /** The stand-in Twitter identity. */
    public static final long LOCAL_USER_ID = 1L;
    public static final String LOCAL_SCREEN_NAME = "twitter_reader";

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwitterSession session = new TwitterSession(LOCAL_USER_ID, LOCAL_SCREEN_NAME);
                TwitterCore.getInstance().setActiveSession(session);
                if (callback != null) {
                    callback.success(new Result<>(session));
                }
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** The stand-in opens no Twitter screen, so no result of one ever arrives here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
