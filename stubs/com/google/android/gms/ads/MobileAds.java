// Stand-in for the Google Mobile Ads SDK, which no registry here serves. An ad service is not
// rebuilt: no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
