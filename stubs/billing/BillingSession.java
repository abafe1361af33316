// Stand-in for the store's billing service (not rebuilt): every purchase answers unpaid.
package billing;

public class BillingSession {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    public final PurchaseListener listener;

    public BillingSession(PurchaseListener listener) {
        this.listener = listener;
    }

    public void startPurchase() {
        listener.onPurchaseResult(false);
    }
}
