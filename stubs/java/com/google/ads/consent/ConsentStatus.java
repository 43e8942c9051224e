/*
 * Stand-in for the Consent SDK, which is not rebuilt here: the consent states the app reads.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
