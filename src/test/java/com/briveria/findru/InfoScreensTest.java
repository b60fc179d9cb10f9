/*
 * Checks the static information screens. AboutUs shows the version and launches Credits, and
 * Credits shows its labels. OurApps lists seven entries whose rows fire a VIEW intent for their
 * link. Each activity is built and set up with Robolectric, and started activities are read from
 * the shadow instead of being launched.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @Test
    public void aboutShowsTheVersionAndOpensCredits() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.credits).performClick();
        assertEquals(Credits.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        Credits credits = Robolectric.buildActivity(Credits.class).setup().get();
        assertEquals("Concept", ((TextView) credits.findViewById(R.id.concept)).getText().toString());
    }

    @Test
    public void ourAppsListsSevenAppsThatOpenTheirLinks() {
        OurApps ourApps = Robolectric.buildActivity(OurApps.class).setup().get();
        ListView list = (ListView) ourApps.findViewById(R.id.ourAppsList);
        assertEquals(7, list.getAdapter().getCount());
        // Row 5 is the sixth entry. Its click is expected to open the redirect link with id 8, so
        // the row index and the id in the link are not the same number.
        list.getAdapter().getView(5, null, list).performClick();
        Intent link = shadowOf(ourApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.appsredirect.example/api/RedirectUrl.php?id=8", link.getDataString());
    }
}
