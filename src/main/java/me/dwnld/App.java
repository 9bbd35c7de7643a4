package me.dwnld;

import android.app.Application;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

import me.dwnld.controllers.AudioWidgetController;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.core.network.manager.ApiManager;
import me.dwnld.core.network.manager.ParseHelper;
import me.dwnld.utils.TypefaceHelper;

/**
 * Application singleton. Sets up the request queue, fonts, image loader, Parse and the build flags
 * of PropertyManager, and holds the analytics ApiManager.
 */
public class App extends Application {

    private static App sInstance;
    private static boolean sParseInitialized;

    /**
     * True from process start until the first activity is created, so a push opened while no
     * screen has been shown yet counts as a launch with push.
     */
    public static boolean sLaunchFromPush;

    private ApiManager mApiManager;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sLaunchFromPush = true;

        initBuildFlags();
        ApiHelper.initRequestQueue(this);
        TypefaceHelper.loadFonts(getBaseContext());
        initImageLoader();
        initParse();
    }

    /**
     * A build with partner_id in config.properties is that partner's own app: the partner id field
     * is hidden. Without it the app is the publisher app, where the partner id is typed in. A
     * screenshot build is an automated build.
     */
    private void initBuildFlags() {
        PropertyManager pm = PropertyManager.getInstance();
        PropertyManager.isPublisherApp = TextUtils.isEmpty(pm.getPartnerId());
        PropertyManager.hidePartnerIdField = !PropertyManager.isPublisherApp;
        PropertyManager.isAutomatedBuild = pm.isScreenshotBuild();
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .memoryCacheSizePercentage(15)
                .diskCacheSize(50 * 1024 * 1024)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            // A new Application object (a new process start in tests) gets a loader bound to it.
            imageLoader.destroy();
        }
        imageLoader.init(config);
    }

    private void initParse() {
        if (!sParseInitialized) {
            sParseInitialized = true;
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId("dwnld")
                    .clientKey(null)
                    .server(System.getProperty("dwnld.parse", "https://api.parse.example/parse/"))
                    .build());
        }
        ParseHelper.subscribeToChannels(this);
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public synchronized ApiManager getApiManager() {
        if (mApiManager == null) {
            mApiManager = new ApiManager(this);
        }
        return mApiManager;
    }

    /**
     * Pauses the article audio player, if a track plays.
     */
    public void pausePlayer() {
        AudioWidgetController.pausePlayer();
    }
}
