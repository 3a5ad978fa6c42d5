// Stand-in for the Google Mobile Ads SDK, which no registry here serves. An ad service is not
// rebuilt: no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Nothing fills: the listener hears that the load failed and isLoaded stays false. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            // The failure is reported within loadAd, unlike the SDK, which calls back later.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
