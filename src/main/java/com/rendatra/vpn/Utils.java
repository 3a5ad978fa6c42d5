/*
 * Static helpers for the backend address, the app's store links, and a check that some activity
 * can handle an intent.
 */
package com.rendatra.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utils {
    /** The backend that answers config links and takes reports; the stand-in in stubs/ listens here. */
    private static final String SERVER_LINK = "https://127.0.0.1:8443/server";
    private static final String APP_ID = "com.rendatra.vpn";

    public static String getServerLink() {
        return SERVER_LINK;
    }

    /** The value a Server keeps for its flag: the drawable id itself, which Glide loads. */
    public static int getImgURL(int resourceId) {
        return resourceId;
    }

    public static Uri getAppUri() {
        // The market scheme opens the page in the store app; getLinkShare gives the web form of
        // the same id for sharing.
        return Uri.parse("market://details?id=" + APP_ID);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can reach.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static String getLinkShare() {
        return "https://play.google.com/store/apps/details?id=" + APP_ID;
    }
}
