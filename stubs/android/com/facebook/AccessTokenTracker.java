// Stand-in for com.facebook.AccessTokenTracker (Facebook Android SDK 4.x): tells its subclass when the
// current stand-in AccessToken changes, while it is tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Facebook SDK, whose constructor starts tracking, this stub tracks nothing until
 * startTracking is called.
 */
public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> sTracking = new ArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (sTracking) {
            if (!sTracking.contains(this)) {
                sTracking.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (sTracking) {
            sTracking.remove(this);
        }
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers;
        synchronized (sTracking) {
            trackers = new ArrayList<>(sTracking);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
