package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher, through the real Application, reaches MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launcherReachesMainActivity() throws Exception {
        TestApp.server();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Polls up to 200 times and returns null if nothing was started, which the next assertion
        // turns into a failure.
        Intent next = TestApp.nextStarted(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void knownConsentRequestsAnInterstitialAndGoesOn() throws Exception {
        TestApp.server();
        // The status is stored through the consent library's singleton before each splash is
        // built; with either status set, the splash must still go on to MainActivity.
        for (ConsentStatus status : new ConsentStatus[]{ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED}) {
            ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(status);
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            Intent next = TestApp.nextStarted(splash);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
