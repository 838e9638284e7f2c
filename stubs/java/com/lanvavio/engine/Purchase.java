// Stand-in for Google Play's in-app billing helper: one owned purchase.
package com.lanvavio.engine;

public class Purchase {
    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
