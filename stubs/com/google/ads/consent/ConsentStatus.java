// Stand-in for the Consent SDK's ConsentStatus: the user's choice about personalized ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
