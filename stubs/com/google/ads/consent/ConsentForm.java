// Stand-in for the Consent SDK's ConsentForm, plain: there is no consent server here, so a loaded
// form has nothing to show and showing it reports an error.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        listener = builder.listener;
    }

    public void load() {
        // Here this is called at once, inside load; the real form loads asynchronously.
        listener.onConsentFormLoaded();
    }

    public void show() {
        listener.onConsentFormError("No consent form to show: there is no consent server.");
    }

    public static class Builder {

        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** The form's ad options; with no form to show they change nothing. */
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
