// Stand-in for com.parse.ParseFacebookUtils (parsefacebookutils-v4-android), which links a Facebook token
// to a ParseUser through the Parse server's Facebook auth. The stand-in Facebook token cannot be checked by
// any server, so it logs in a plain ParseUser on the real Parse server instead (username = the token's
// user id, password = the token), signing that user up on its first login.
package com.parse;

import android.content.Intent;

import com.facebook.AccessToken;

public final class ParseFacebookUtils {

    private ParseFacebookUtils() {
    }

    public static void logInInBackground(AccessToken accessToken, final LogInCallback callback) {
        final String username = accessToken.getUserId();
        final String password = accessToken.getToken();
        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null || e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                    callback.done(user, e);
                    return;
                }
                final ParseUser newUser = new ParseUser();
                newUser.setUsername(username);
                newUser.setPassword(password);
                newUser.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        callback.done(e == null ? newUser : null, e);
                    }
                });
            }
        });
    }

    /** No Facebook screen is opened by the stand-in, so there is no result to handle. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
