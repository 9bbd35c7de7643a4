// Stand-in for com.twitter.sdk.android.core.services.AccountService (Twitter Kit for Android). Twitter is
// not reached: verifyCredentials answers the session's user, whose profile image is served by the
// stand-in API server (system property dwnld.server).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> callback) {
        if (session == null) {
            callback.failure(new TwitterException("No signed-in Twitter session"));
            return;
        }
        String imageUrl = System.getProperty("dwnld.server", "https://api.publisher.example") + "/img/logo.png";
        callback.success(new Result<>(new User(session.getUserName(), imageUrl)));
    }
}
