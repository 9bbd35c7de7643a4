/*
 * Keeps app settings from two sources: a bundled properties asset read once when the single
 * instance is built, and a private SharedPreferences store for values that must outlive the
 * process. Partner id and the screenshot flag come from the asset. Login email, demo mode and
 * per-partner welcome-dialog flags live in preferences. Partner email is held only in a separate
 * in-memory Properties object. The static boolean flags are exposed through instance getters so
 * callers can use the instance for everything.
 */
package me.dwnld.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import me.dwnld.App;
import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

public class PropertyManager {
	
	public static final String CONFIG_FILE_NAME = "config.properties";

	public static final String PARTNER_ID = "partner_id";
	public static final String SCREENSHOT_BUILD = "screenshot_build";

	public static final String PARTNER_EMAIL = "partner_email";
	static final String LOGIN_EMAIL = "login_email";
	static final String DEMO_MODE = "demo_mode";
	public static boolean hidePartnerIdField;
	private static final String TAG = Utils.createLogTag(PropertyManager.class);
	public static boolean isAutomatedBuild;
	public static boolean isPublisherApp;

	private static PropertyManager instance;
	
	@Deprecated
	public static PropertyManager getInstance(Context ctx) {
		return getInstance();
	}
	
	/**
	 * Built from the application context on the first call and reused afterward, so the asset is
	 * loaded and the preferences file opened only once per process.
	 */
	public static PropertyManager getInstance() {
		if (instance == null)
			instance = new PropertyManager(App.getInstance());
		
		return instance;
	}
	
	final SharedPreferences sharedPreferences;
	final Properties mAppProperties = new Properties();
	final Properties mPartnerProperties = new Properties();
	
	private PropertyManager(Context ctx) {
		sharedPreferences = ctx.getSharedPreferences("PropertyManager", Context.MODE_PRIVATE);

		// If the asset cannot be opened or read, the failure is only logged and mAppProperties
		// stays empty, so getPartnerId returns null and isScreenshotBuild returns false.
		try (InputStream is = ctx.getAssets().open(CONFIG_FILE_NAME)) {
			mAppProperties.load(is);
		} catch (IOException e) {
			DLog.w(TAG, "Failed to load properties from " + CONFIG_FILE_NAME, e);
			e.printStackTrace();
		}
	}
	
	public boolean isWelcomeDialogShowed(String partnerID) {
		// The partner id itself is the preference key, so each partner has its own flag, false
		// until setWelcomeDialogShowed is called for it.
		return sharedPreferences.getBoolean(partnerID, false);
	}
	
	public void setWelcomeDialogShowed(String partnerID) {
		sharedPreferences.edit().putBoolean(partnerID, true).apply();
	}

	public String getLoginEmail() {
		return sharedPreferences.getString(LOGIN_EMAIL, "");
	}
	
	public void setLoginEmail(String email) {
		sharedPreferences.edit().putString(LOGIN_EMAIL, email).apply();
	}

	public boolean isAutomatedBuild() {
		return isAutomatedBuild;
	}

	public String getPartnerId() {
		return mAppProperties.getProperty(PropertyManager.PARTNER_ID);
	}
	
	public void putPartnerId(String partnerId) {
		// Changes only the in-memory copy of the asset values; the asset file is untouched and the
		// value is lost when the process ends.
		mAppProperties.setProperty(PropertyManager.PARTNER_ID, partnerId);
	}
	
	public boolean isScreenshotBuild() {
		// parseBoolean yields true only for the text "true" in any case; a missing key gives null,
		// which parses to false.
		return Boolean.parseBoolean(mAppProperties.getProperty(PropertyManager.SCREENSHOT_BUILD));
	}

	public boolean isPublisherApp() {
		return isPublisherApp;
	}

	public boolean hidePartnerIdField() {
		return hidePartnerIdField;
	}

	public String getPartnerEmail() {
		return mPartnerProperties.getProperty(PropertyManager.PARTNER_EMAIL);
	}
	
	public void setIsDemo(boolean isDemo) {
		// apply() writes to disk in the background, but isDemo sees the new value at once from the
		// in-memory preferences.
		sharedPreferences.edit().putBoolean(DEMO_MODE, isDemo).apply();
	}
	
	public boolean isDemo() {
		return sharedPreferences.getBoolean(DEMO_MODE, false);
	}
	
	public void putPartnerEmail(String email) {
		// Never persisted; getPartnerEmail returns null until this has been called in the current
		// process.
		mPartnerProperties.setProperty(PropertyManager.PARTNER_EMAIL, email);
	}

	public boolean commentsEnabled() {
		return true;
	}
}
