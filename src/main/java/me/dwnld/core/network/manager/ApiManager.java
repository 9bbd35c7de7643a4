/*
 * Builds one ApiKeenIOManager when constructed and returns that same instance on every
 * getApiKeenIOManager call.
 */
package me.dwnld.core.network.manager;

import android.content.Context;

/**
 * Holder of the analytics API managers.
 */
public class ApiManager {

    private final ApiKeenIOManager apiKeenIOManager;

    public ApiManager(Context context) {
        apiKeenIOManager = new ApiKeenIOManager();
    }

    public ApiKeenIOManager getApiKeenIOManager() {
        return apiKeenIOManager;
    }
}
