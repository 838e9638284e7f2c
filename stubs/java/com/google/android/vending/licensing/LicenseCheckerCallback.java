// Stand-in for Google Play's licensing library: told that the licence check was refused.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void dontAllow(int reason);
}
