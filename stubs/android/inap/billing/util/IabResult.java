// Stand-in for the in-app billing helper package inap.billing.util (Google Play In-app Billing v3),
// which is not in the tree and not served by the registry. Plain stand-in: no store is contacted.
package inap.billing.util;

/**
 * Outcome of a billing operation: a response code (0 = success) and a message.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
