/*
 * Declares the purchase operations the page can request; only isSubscribed hands its answer back
 * through a callback, the rest return nothing.
 */
package com.syrorex.webapp.javascript;

/**
 * In-app purchases that a page asks for
 */
public interface InAppModuleInterface {

    interface SubscriptionCallback {
        void onResult(boolean isActive);
    }

    void buy(String productId, String purchaseType);

    void subscribe(String productId);

    void isSubscribed(String productId, SubscriptionCallback callback);

    void restorePurchases(String purchaseType);
}
