package me.dwnld.utils;

import android.content.Context;

import me.dwnld.R;

/**
 * In-app billing constants.
 */
public final class IAPConstants {

    private IAPConstants() {
    }

    /**
     * The store's public key (base64) that IabHelper checks purchases against. A build supplies it
     * in the string resource iap_public_key; it is empty here.
     */
    public static String getKey(Context context) {
        return context.getString(R.string.iap_public_key);
    }
}
