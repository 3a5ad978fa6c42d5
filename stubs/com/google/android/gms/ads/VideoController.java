// Stand-in for the Google Mobile Ads SDK, which no registry here serves. An ad service is not
// rebuilt: no ad ever fills.
package com.google.android.gms.ads;

/** No ad fills, so no video plays and no callback is ever made. */
public class VideoController {
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
