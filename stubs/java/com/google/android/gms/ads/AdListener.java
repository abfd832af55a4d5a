// Stand-in for the Google Mobile Ads SDK (no ad service can be had here): no ad ever loads, so
// no listener method is ever called by the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdOpened() {}
}
