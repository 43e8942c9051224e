/*
 * Stand-in for the Consent SDK, which is not rebuilt here: a form that loads at once and, shown, opens and
 * closes with the status unchanged (no choice is made), its callbacks on the main thread.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    public void load() {
        mainHandler.post(listener::onConsentFormLoaded);
    }

    public void show() {
        mainHandler.post(() -> {
            listener.onConsentFormOpened();
            listener.onConsentFormClosed(ConsentInformation.getInstance(context).getConsentStatus(), false);
        });
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener = new ConsentFormListener() {
        };

        /**
         * The privacy URL is ignored here; the SDK's form loads its page from it.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
