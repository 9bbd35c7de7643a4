// Stand-in for com.facebook.AccessToken (Facebook Android SDK 4.x): the token of the local stand-in
// Facebook identity. No Facebook service is reached; the current token lives in this process only.
package com.facebook;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /**
     * Sets (null: clears, i.e. logs out) the current token and tells every tracking AccessTokenTracker.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = sCurrentAccessToken;
            sCurrentAccessToken = accessToken;
        }
        AccessTokenTracker.notifyChanged(old, accessToken);
    }
}
