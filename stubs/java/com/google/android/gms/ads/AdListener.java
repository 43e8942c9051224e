/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: a plain listener with only the
 * members the app calls. It loads no ads and talks to no server.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
