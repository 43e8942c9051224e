/*
 * Stand-in for the Google Mobile Ads SDK (its AdMob mediation adapter), which is not rebuilt here: a plain adapter class, used only as the key of the network extras with only the
 * members the app calls. It loads no ads and talks to no server.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
