/*
 * Shows the splash layout, records in the application whether two companion apps are installed,
 * and after a two-second delay asks the consent SDK for the user's ad-consent status. Depending on
 * where the user is and on that status, it requests an interstitial, with "npa" set to "1" for
 * non-personalized ads, or shows the consent form first. Each listener branch ends in startMain,
 * either directly or through requestNewInterstitial, except onConsentFormLoaded and
 * onConsentFormOpened, which wait for the form to close or fail.
 */
package com.obbetra.wiccacalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.net.MalformedURLException;
import java.net.URL;

public class SplashScreen extends Activity {


    /**
     * Cast from getApplication; it holds the install flags and the shared interstitial used below.
     */
    private WiccaCalendarApplication app;
    /**
     * Kept as a field so the load listener can show the form once it has loaded.
     */
    private ConsentForm form = null;
    private static final String LOG_TAG = SplashScreen.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);

        //inizializzazione WiccaCalendarApplication
        app = (WiccaCalendarApplication) getApplication();

        app.getSabbat();
        //controllo se l'app RUNE è installata
        app.setRuneInstallato(app.isAppsInstalled(WiccaCalendarApplication.RUNE_APP));
        //controllo se l'app EBARIO è installata
        app.setErbarioInstallato(app.isAppsInstalled(WiccaCalendarApplication.ERBARIO_APP));

        // The 2000 ms delay keeps the splash visible before the consent request starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createDialogConsenso();
            }
        }, 2000);

    }

    /**
     * Starts a load only when the shared interstitial is neither loading nor loaded, so repeated
     * calls do not restart a request. Non-null extras are added as AdMob network extras. startMain
     * runs either way, without waiting for the ad.
     */
    private void requestNewInterstitial(Bundle extras) {
        if (!app.getInterstitialAds().isLoading() && !app.getInterstitialAds().isLoaded()) {

            AdRequest adRequest = extras != null ? new AdRequest.Builder()
                    .addTestDevice("756DA4C4C9D936B12D9C58E2B7C5B627")
                    .addTestDevice("FBAE9A02ECE6FA22E6928132EA21992C")
                    .addTestDevice("645B46B85C276AE0E2FDD17F6CEF5D83")
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build() : new AdRequest.Builder()
                    .addTestDevice("756DA4C4C9D936B12D9C58E2B7C5B627")
                    .addTestDevice("FBAE9A02ECE6FA22E6928132EA21992C")
                    .addTestDevice("645B46B85C276AE0E2FDD17F6CEF5D83")
                    .build();

            app.getInterstitialAds().loadAd(adRequest);
        }

        startMain();
    }

    private void createDialogConsenso() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-YOUR_PUBLISHER_ID"};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                Log.i(LOG_TAG, "onConsentInfoUpdated");

                // When the location is known to be outside the EEA, no consent check is needed and
                // a default request is made.
                if (ConsentInformation.getInstance(SplashScreen.this).isRequestLocationInEeaOrUnknown()) {

                    if ("PERSONALIZED".equals(consentStatus.name().toUpperCase())) {
                        Log.i(LOG_TAG, "PERSONALIZED");
                        requestNewInterstitial(null);
                    } else if ("NON_PERSONALIZED".equals(consentStatus.name().toUpperCase())) {
                        Log.i(LOG_TAG, "NON_PERSONALIZED");
                        //the user doesn't want personalized ads
                        Bundle extras = new Bundle();
                        // "npa" = "1" is the AdMob extra that asks for non-personalized ads.
                        extras.putString("npa", "1");
                        requestNewInterstitial(extras);
                    } else {
                        Log.i(LOG_TAG, "UNKNOWN");
                        // An unknown status opens the consent form, and main starts only once the
                        // form closes or reports an error.
                        mostraFinestraConsenso();
                    }
                } else {

                    Log.i(LOG_TAG, "isRequestLocationInEeaOrUnknown");
                    requestNewInterstitial(null);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.i(LOG_TAG, "onFailedToUpdateConsentInfo");
                // On failure no ad is requested, and the app goes straight on.
                startMain();
            }
        });
    }

    private void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void mostraFinestraConsenso() {
        // If the URL does not parse, privacyUrl stays null and is passed to the builder as it is.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://privacy.example/wicca/privacy-policy/index.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form offers both the personalized and the non-personalized choice. It is assigned to
        // the field before load is called, so form.show() in the load callback has a form to show.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.

                        Log.i(LOG_TAG, "onConsentFormLoaded");
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.i(LOG_TAG, "onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        Log.i(LOG_TAG, "onConsentFormClosed");

                        // Only the two known statuses continue to requestNewInterstitial; any
                        // other goes on to MainActivity with no ad requested.
                        if ("PERSONALIZED".equals(consentStatus.name().toUpperCase())) {
                            requestNewInterstitial(null);

                        } else if ("NON_PERSONALIZED".equals(consentStatus.name().toUpperCase())) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            requestNewInterstitial(extras);
                        } else {
                            startMain();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.i(LOG_TAG, "onConsentFormError " + errorDescription);
                        startMain();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // Loading is asynchronous; nothing is shown until onConsentFormLoaded fires.
        form.load();
    }

}
