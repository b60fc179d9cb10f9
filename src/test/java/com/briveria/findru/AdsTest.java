/*
 * Robolectric tests of the interstitial ad flow. SharedData.interstitalAd is called ten times on a
 * bare activity, and each call is checked for whether it launched BigAds, logged under the
 * StartAppAd tag, or did nothing. BigAds, started with an ad unit that yields no ad, is expected
 * to finish itself.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.briveria.utils.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        // Starts each test from the same shared state, and the expected ad pattern below counts
        // calls from here.
        TestHost.reset();
    }

    @Test
    public void interstitialsAlternateFromTheFourthCallOnEveryThird() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Indexed by call number 1 to 10, with slot 0 unused. Null means no ad, so calls 4, 7 and
        // 10 show ads, in the order BigAds, StartApp, BigAds.
        String[] expected = new String[11];
        expected[4] = "BigAds";
        expected[7] = "StartApp";
        expected[10] = "BigAds";
        for (int call = 1; call <= 10; call++) {
            // Cleared on each round, so the StartAppAd log count covers only this call.
            ShadowLog.clear();
            SharedData.interstitalAd(screen, screen.getApplicationContext());
            // getNextStartedActivity consumes the intent, so a BigAds start from an earlier call
            // cannot show up again here.
            Intent started = shadowOf(screen).getNextStartedActivity();
            if ("BigAds".equals(expected[call])) {
                assertEquals(BigAds.class.getName(), started.getComponent().getClassName());
                assertEquals(screen.getString(R.string.big_admob_id), started.getStringExtra("ad_id"));
            } else {
                assertNull(started);
                assertEquals("StartApp".equals(expected[call]) ? 1 : 0, ShadowLog.getLogsForTag("StartAppAd").size());
            }
        }
    }

    @Test
    public void bigAdFinishesWhenThereIsNoAd() {
        Intent intent = new Intent().putExtra("ad_id", "unit");
        BigAds bigAds = Robolectric.buildActivity(BigAds.class, intent).setup().get();
        // Runs the pending main-looper work, and the failed ad load in it is expected to finish
        // the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bigAds.isFinishing());
    }
}
