/*
 * Stand-in for the Consent SDK, which is not rebuilt here: the geography a test may force, as the SDK's
 * debug setting does. Without it no server tells the location, so it stays unknown.
 */
package com.google.ads.consent;

/**
 * The SDK also has DISABLED and EEA values.
 */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_NOT_EEA
}
