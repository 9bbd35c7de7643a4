// Stand-in for the in-app billing helper package inap.billing.util (Google Play In-app Billing v3),
// which is not in the tree and not served by the registry. Plain stand-in: no store is contacted.
package inap.billing.util;

/**
 * One owned product and the token that proves it.
 */
public class Purchase {

    private final String mSku;
    private final String mToken;

    public Purchase(String sku, String token) {
        mSku = sku;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
