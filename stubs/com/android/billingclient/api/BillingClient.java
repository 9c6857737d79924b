// Stand-in for Google Play Billing, whose service no machine here has: just the members that the app calls.
// Nobody can pay here: a purchase flow ends canceled unless a test has called payNextFlow().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    /** The purchases of each running app, as the store would keep them for its user. */
    private static final Map<Context, List<Purchase>> PURCHASES = new WeakHashMap<>();
    private static boolean nextFlowPaid = false;

    /** For tests only: the next purchase flow is paid instead of canceled. */
    public static synchronized void payNextFlow() {
        nextFlowPaid = true;
    }

    private final List<Purchase> purchases;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ended = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        synchronized (PURCHASES) {
            this.purchases = PURCHASES.computeIfAbsent(context.getApplicationContext(), app -> new ArrayList<>());
        }
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored in this stub; Play Billing's build() throws unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    /** Answers come later on the main thread, as the store's do, and none after endConnection. */
    private void answer(Runnable runnable) {
        mainHandler.post(() -> {
            if (!ended) {
                runnable.run();
            }
        });
    }

    /**
     * Setup always succeeds in this stub, and onBillingServiceDisconnected is never called; Play
     * Billing can report failure or drop the connection.
     */
    public void startConnection(BillingClientStateListener listener) {
        answer(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ended = true;
    }

    /**
     * Every requested id gets details here, whatever it is; Play Billing returns only products set
     * up for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        answer(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(details)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid;
        synchronized (BillingClient.class) {
            paid = nextFlowPaid;
            nextFlowPaid = false;
        }
        if (paid) {
            List<String> products = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams productParams : params.productDetailsParamsList) {
                products.add(productParams.productDetails.productId);
            }
            Purchase purchase = new Purchase(products, UUID.randomUUID().toString());
            synchronized (purchases) {
                purchases.add(purchase);
            }
            List<Purchase> bought = new ArrayList<>();
            bought.add(purchase);
            answer(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought));
        } else {
            answer(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Canceled"), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (purchases) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
        }
        answer(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found;
        synchronized (purchases) {
            found = new ArrayList<>(purchases);
        }
        answer(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }
}
