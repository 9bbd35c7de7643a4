// Stand-in for com.twitter.sdk.android.core.models.User (Twitter Kit for Android): the fields the app reads.
package com.twitter.sdk.android.core.models;

public class User {

    public final String screenName;
    public final String profileImageUrl;

    public User(String screenName, String profileImageUrl) {
        this.screenName = screenName;
        this.profileImageUrl = profileImageUrl;
    }
}
