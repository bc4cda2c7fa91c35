/*
 * Serves the page's purchase requests through Google Play Billing and sends every result back to
 * the page as JavaScript. Each operation first goes through connect, which reuses a ready client
 * or starts a connection. Buying looks up the product details, saves the method name and purchase
 * type in fields, and launches the billing flow. Play then calls onPurchasesUpdated, which
 * consumes or acknowledges purchased items using that saved type and reports under that saved
 * method. answer packs the response code and purchases into JSON and calls
 * swingWebViewPlugin.callBackInterfaceByApp on the WebView's thread.
 */
package com.syrorex.webapp.javascript;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * In-app purchases on Google Play Billing; each result goes to the page
 */
public class InAppModuleHelper implements InAppModuleInterface, PurchasesUpdatedListener {

    /**
     * Continuation that runs with the setup result once the client is connected, or has failed to
     * connect.
     */
    private interface Connected {
        void run(BillingResult billingResult);
    }

    private final Context context;
    private final WebView webView;
    private final BillingClient billingClient;
    /**
     * Method name and purchase type of the latest launched flow; onPurchasesUpdated reads both,
     * and these defaults hold until the first launch.
     */
    private String purchaseMethod = "buy";
    private String purchaseType = "consume";

    public InAppModuleHelper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        // Pending purchases are enabled for one-time products; onPurchasesUpdated skips such items
        // until they reach PURCHASED.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // Connects at construction with a no-op continuation, so later calls can find the client
        // ready.
        connect(billingResult -> { });
    }

    private void connect(Connected connected) {
        if (billingClient.isReady()) {
            // A ready client gets a made-up OK result, so callers handle both paths the same way.
            connected.run(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connected.run(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static boolean isOk(BillingResult billingResult) {
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void buy(String productId, String purchaseType) {
        // The page's purchaseType is stored for onPurchasesUpdated, where "consume" consumes the
        // item and any other value acknowledges it.
        launch(productId, BillingClient.ProductType.INAPP, "buy", purchaseType);
    }

    @Override
    public void subscribe(String productId) {
        // Type "subs" is never "consume", so subscriptions are always acknowledged, not consumed.
        launch(productId, BillingClient.ProductType.SUBS, "subscribe", "subs");
    }

    private void launch(String productId, String productType, String method, String type) {
        connect(setupResult -> {
            if (!isOk(setupResult)) {
                answer(method, setupResult, null);
                return;
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId).setProductType(productType).build()))
                    .build();
            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
                // An unknown product id yields an empty list, so the page gets the query's code,
                // possibly OK, with empty data.
                if (!isOk(billingResult) || productDetailsList.isEmpty()) {
                    answer(method, billingResult, null);
                    return;
                }
                ProductDetails productDetails = productDetailsList.get(0);
                BillingFlowParams.ProductDetailsParams.Builder detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails);
                // Subscriptions carry offer details and the first offer's token is used; one-time
                // products have none.
                if (productDetails.getSubscriptionOfferDetails() != null) {
                    detailsParams.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                }
                // These are set just before launch, so the coming onPurchasesUpdated reports under
                // this method and handles the item by this type.
                purchaseMethod = method;
                purchaseType = type;
                // The billing flow needs an Activity, so the context given to the constructor must
                // be one.
                BillingResult flowResult = billingClient.launchBillingFlow((Activity) context, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(detailsParams.build())).build());
                // A flow that fails to start is reported here; otherwise the result comes later
                // through onPurchasesUpdated.
                if (!isOk(flowResult)) {
                    answer(method, flowResult, null);
                }
            });
        });
    }

    // a "consume" purchase is consumed, the others are acknowledged
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The page is answered on every update, cancels and errors included; with null purchases
        // the data array is empty.
        if (isOk(billingResult) && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Consuming lets the same product be bought again.
                if ("consume".equals(purchaseType)) {
                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                            (result, token) -> { });
                } else if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
                }
            }
        }
        answer(purchaseMethod, billingResult, purchases);
    }

    @Override
    public void isSubscribed(String productId, SubscriptionCallback callback) {
        connect(setupResult -> {
            if (!isOk(setupResult)) {
                callback.onResult(false);
                return;
            }
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    (billingResult, purchases) -> {
                        // Any purchase that contains the product and is PURCHASED makes the result
                        // true; an empty list gives false.
                        boolean isActive = false;
                        for (Purchase purchase : purchases) {
                            isActive |= purchase.getProducts().contains(productId)
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                        }
                        callback.onResult(isActive);
                    });
        });
    }

    @Override
    public void restorePurchases(String purchaseType) {
        // Any value other than "subs", null included, restores one-time products.
        String productType = "subs".equals(purchaseType) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        connect(setupResult -> {
            if (!isOk(setupResult)) {
                answer("restorePurchases", setupResult, null);
                return;
            }
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                    (billingResult, purchases) -> answer("restorePurchases", billingResult, purchases));
        });
    }

    private void answer(String method, BillingResult billingResult, List<Purchase> purchases) {
        JSONObject rJsonObj = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    data.put(new JSONObject()
                            .put("orderId", purchase.getOrderId())
                            .put("packageName", purchase.getPackageName())
                            .put("productId", purchase.getProducts().get(0))
                            .put("purchaseTime", purchase.getPurchaseTime())
                            .put("purchaseState", purchase.getPurchaseState())
                            .put("purchaseToken", purchase.getPurchaseToken())
                            .put("quantity", purchase.getQuantity())
                            .put("acknowledged", purchase.isAcknowledged()));
                }
            }
            rJsonObj.put("responseCode", billingResult.getResponseCode());
            rJsonObj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONObject.quote turns the JSON text into a JavaScript string literal; for example
        // {"responseCode":0,"data":[]} becomes "{\"responseCode\":0,\"data\":[]}", which the page
        // must parse.
        String callBack = "swingWebViewPlugin.callBackInterfaceByApp('" + method + "'," + JSONObject.quote(rJsonObj.toString()) + ")";
        // evaluateJavascript must run on the WebView's thread, so the call is posted to it.
        webView.post(() -> webView.evaluateJavascript(callBack, null));
    }
}
