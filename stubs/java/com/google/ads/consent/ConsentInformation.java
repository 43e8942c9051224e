/*
 * Stand-in for the Consent SDK, which is not rebuilt here: the consent status and the request's location kept
 * in the app's preferences, as the SDK keeps them. It asks no server: the update answers with the
 * stored status on the main thread, and the location is unknown unless a debug geography is set.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String STATUS = "consent_status";
    private static final String NOT_EEA = "not_eea";
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    /**
     * A new instance each call, unlike the SDK's shared one; state is in preferences anyway.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return !preferences.getBoolean(NOT_EEA, false);
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        preferences.edit().putBoolean(NOT_EEA, debugGeography == DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void reset() {
        preferences.edit().clear().apply();
    }
}
