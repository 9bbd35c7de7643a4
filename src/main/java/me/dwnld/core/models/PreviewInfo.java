/*
 * Holds preview settings for an app read from JSON through Gson field names: whether the app is
 * published, its about image, name, current plan, in-app payment flag and API identifiers with a
 * signing key. Getters turn missing values into defaults, so an absent publish flag reads as false
 * and an absent payment block reads as shown. The nested Plan enum matches plan names regardless
 * of case.
 */
package me.dwnld.core.models;

import com.google.gson.annotations.SerializedName;

import me.dwnld.utils.DLog;

public class PreviewInfo {
    @SerializedName("live_in_app_store")
    private Boolean isPublished;

    @SerializedName("about_image_url")
    private String aboutImageUrl;

    @SerializedName("app_name")
    private String appName;

    @SerializedName("current_plan")
    private String currentPlan;

    @SerializedName("in_app_payment")
    private InAppPayment inAppPayment;

    public static final String ALPHA = "alpha";
    public static final String RED = "red";
    public static final String GREEN = "green";
    public static final String BLUE = "blue";

    @SerializedName("partner_api_id")
    private String partnerApiId;

    @SerializedName("api_signing_key")
    private String signingKey;

    @SerializedName("user_api_id")
    private String userApiId;

    public boolean isPublished() {
        // The boxed Boolean lets a missing JSON key stay null, which is reported as false.
        return isPublished != null ? isPublished : false;
    }

    public String getAboutImageUrl() {
        return aboutImageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isShowInAppPayment(){
        // Without a payment block the prompt defaults to shown.
        return inAppPayment!=null?inAppPayment.isShow:    true;
    }

    public void confirmInAppPayment(){
        // When no payment block came from JSON, confirming changes nothing, and isShowInAppPayment
        // keeps returning true.
        if(inAppPayment!=null){
            inAppPayment.isShow = false;
        }
   }
    public String getSigningKey(){
    	return signingKey;
    }
    public void setCurrentPlan(String currentPlan) {
		this.currentPlan = currentPlan;
	}
    public String getCurrentPlan() {
		return currentPlan;
	}
   public enum Plan {
    	Free,
    	Basic,
    	Pro;
    	
    	/**
    	 * Compares lowercased names, so "PRO" or "pro" both match Pro; a null name never matches.
    	 */
    	public boolean isEquals(String planName){
    		return (planName!=null && toString().toLowerCase().equals(planName.toLowerCase()));
    	}
    }

	public void setSigningKey(String signingKey) {
		DLog.log("sign url", "setSigningKey");
		this.signingKey = signingKey;
	}
	
	public void setPartnerApiId(String partnerApiId) {
		this.partnerApiId = partnerApiId;
	}
	
	public String getPartnerApiId() {
		return partnerApiId;
	}
	
	public void setUserApiId(String userApiId) {
		this.userApiId = userApiId;
	}
	
	public String getUserApiId() {
		return userApiId;
	}

	@Override
	public String toString() {
		return "partner_api_id "+partnerApiId + "api_signing_key "+signingKey + "user_api_id "+userApiId;
	}
    /**
     * Inner class whose only field maps the JSON show key.
     */
    class InAppPayment {
        @SerializedName("show")
        public boolean isShow;
    }
}
