// Stand-in for the Consent SDK's ConsentInformation, plain: there is no consent server here, so the
// location is unknown (treated as in the EEA) and the status is the one stored in the app's
// SharedPreferences (UNKNOWN until setConsentStatus stores another).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    private static final String PREFS = "consent";
    private static final String STATUS = "status";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers at once with the stored status. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Here the answer comes synchronously; the real SDK calls back after a network request.
        listener.onConsentInfoUpdated(
                ConsentStatus.valueOf(prefs.getString(STATUS, ConsentStatus.UNKNOWN.name())));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(STATUS, consentStatus.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
