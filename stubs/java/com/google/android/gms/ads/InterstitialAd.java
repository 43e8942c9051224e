/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: a plain interstitial: show() opens and at once closes it, on the main thread with only the
 * members the app calls. It loads no ads and talks to no server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdRequest adRequest;
    private int showCount;
    private int loadCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
        loadCount++;
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Shows even if nothing loaded and counts calls; the SDK shows only a loaded ad.
     */
    public void show() {
        showCount++;
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getLoadCount() {
        return loadCount;
    }
}
