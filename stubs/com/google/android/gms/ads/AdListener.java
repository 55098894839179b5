// Stand-in for the ad service's listener (no ad network here): the events the stand-in ads send.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
