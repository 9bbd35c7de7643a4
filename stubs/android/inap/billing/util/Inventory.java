// Stand-in for the in-app billing helper package inap.billing.util (Google Play In-app Billing v3),
// which is not in the tree and not served by the registry. Plain stand-in: no store is contacted.
package inap.billing.util;

/**
 * The products the user owns: none, as no store is reached.
 */
public class Inventory {

    /** Returns null: the user does not own the product. */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
