// Stand-in for the in-app billing helper package inap.billing.util (Google Play In-app Billing v3),
// which is not in the tree and not served by the registry. Plain stand-in: no store is contacted.
package inap.billing.util;

/**
 * An owned product and the token that proves it. The stand-in store sells nothing, so none is made.
 */
public class Purchase {

    private String mToken;

    public String getToken() {
        return mToken;
    }
}
