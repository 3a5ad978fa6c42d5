// Stand-in for the Google Mobile Ads SDK, which no registry here serves. An ad service is not
// rebuilt: no ad ever fills.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
