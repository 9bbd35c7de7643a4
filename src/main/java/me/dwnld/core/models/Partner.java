/*
 * Stores a partner app's API name, summary, store URL, image URL and display name, set once in the
 * constructor and then read only through getters.
 */
package me.dwnld.core.models;

/**
 * Plain value holder.
 */
public class Partner {

    public static final String DISPLAY_NAME = "display_name";
    public static final String IMAGE_URL = "image_url";
    public static final String STORE_URL = "app_store_url";
    public static final String SUMMARY = "summary";
    public static final String API_NAME = "api_name";

    String mApiName;
    String mSummary;
    String mStoreUrl;
    String mImageUrl;
    String mDisplayName;

    public Partner(String apiName, String summary, String storeUrl, String imageUrl,
            String displayName) {
        mApiName = apiName;
        mSummary = summary;
        mStoreUrl = storeUrl;
        mImageUrl = imageUrl;
        mDisplayName = displayName;
    }

    /**
     * Returns the human-readable display name, not the API name.
     */
    public String getName() {
        return mDisplayName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getSummary(){
        return mSummary;
    }

    /**
     * The API name is the identifier that PartnerPair prints in its string form.
     */
    public String getApiName(){
        return mApiName;
    }

    public String getStoreUrl(){
        return mStoreUrl;
    }
}
