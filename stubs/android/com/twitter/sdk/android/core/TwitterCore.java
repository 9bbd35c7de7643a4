// Stand-in for com.twitter.sdk.android.core.TwitterCore (Twitter Kit for Android). Twitter is not reached:
// it holds the session the stand-in TwitterLoginButton signed in, in this process only.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore sInstance = new TwitterCore();

    private volatile TwitterSession activeSession;

    public static TwitterCore getInstance() {
        return sInstance;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
