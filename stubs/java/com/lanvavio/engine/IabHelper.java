// Stand-in for Google Play's in-app billing helper (IabHelper), which no registry serves, and for
// the billing service behind it, which can't be had here. The stand-in store takes no payment:
// setup succeeds, a purchase screen is started for result and ends cancelled or failed, and the
// inventory holds only what a test recorded with recordPurchase.
package com.lanvavio.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1;
    public static final int IABHELPER_PAYMENT_NOT_TAKEN = -2;
    public static final int IABHELPER_ITEM_NOT_OWNED = -3;

    /** The stand-in store's purchase screen, started for result by launchPurchaseFlow. */
    public static final String ACTION_PURCHASE = "com.lanvavio.engine.stand_in.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    // What the store records as owned, by SKU
    private static final Map<String, Purchase> s_owned = new LinkedHashMap<String, Purchase>();

    private int m_pendingRequestCode = -1;
    private OnIabPurchaseFinishedListener m_purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the store records the SKU as owned, as if it had been paid for. */
    public static void recordPurchase(String sku) {
        synchronized (s_owned) {
            s_owned.put(sku, new Purchase(sku));
        }
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        Inventory inventory = new Inventory();
        synchronized (s_owned) {
            inventory.mPurchaseMap.putAll(s_owned);
        }
        return inventory;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        m_pendingRequestCode = requestCode;
        m_purchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
    }

    /** Ends the pending purchase; false for any other request code. No payment is ever taken. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != m_pendingRequestCode) {
            return false;
        }
        m_pendingRequestCode = -1;
        IabResult result;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled.");
        } else {
            result = new IabResult(IABHELPER_PAYMENT_NOT_TAKEN, "The stand-in store takes no payment.");
        }
        m_purchaseListener.onIabPurchaseFinished(result, null);
        return true;
    }

    public void consume(Purchase purchase) throws IabException {
        synchronized (s_owned) {
            if (s_owned.remove(purchase.mSku) == null) {
                throw new IabException(new IabResult(IABHELPER_ITEM_NOT_OWNED, "Item not owned: " + purchase.mSku));
            }
        }
    }
}
