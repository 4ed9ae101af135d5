/*
 * Starts the launcher activity through Host and casts it to SPLASH, so the tests also fail if the
 * manifest's launcher is another class; they then tap its play button, links and share entry and
 * press back, checking the intents it starts and when it finishes.
 */
package ixvotra.for_baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private SPLASH splash;

    @Before public void launch() throws Exception {
        Host.setUp();
        splash = (SPLASH) Host.startLauncher();
    }

    @Test public void tappingPlayPlaysTheClickAndOpensTheList() {
        splash.findViewById(R.id.icon_play).performClick();
        assertTrue(splash.getClickSound().isPlaying());
        // The main looper moves only when Host.idle is called, so this 300 ms idle lets a delayed
        // start of the list run before the check.
        Host.idle(300);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void eachLinkOpensItsStoreAddress() {
        int[] ids = {R.id.ads_1, R.id.ads_2, R.id.ads_3, R.id.tex4, R.id.tex5};
        String[] addresses = {
            "https://play.google.com/store/apps/details?id=ixvotra.tabark1",
            "https://play.google.com/store/apps/details?id=quran.mongadelaf0rchildren",
            "https://play.google.com/store/apps/details?id=quran.aldhaariatf0rchildren",
            "https://play.google.com/store/apps/dev?id=DEVELOPER_ID",
            "https://play.google.com/store/apps/details?id=ixvotra.for_baby"};
        // getNextStartedActivity removes the intent it returns, so each pass sees only the intent
        // from its own click, and ids[i] pairs with addresses[i].
        for (int i = 0; i < ids.length; i++) {
            splash.findViewById(ids[i]).performClick();
            Intent opened = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(addresses[i], opened.getDataString());
        }
    }

    @Test public void shareSendsTheTitleLineAndTheLink() {
        splash.findViewById(R.id.tex3).performClick();
        Intent sent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("*جزء عم ترديد الاطفال*\nhttps://play.google.com/store/apps/details?id=ixvotra.for_baby",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Timeline: the first press at 0 ms only shows the toast; the second at 2100 ms falls outside
     * the two-second window and counts as a first press again; the third, 1000 ms later, falls
     * inside it and finishes.
     */
    @Test public void backTwiceWithinTwoSecondsLeaves() {
        splash.onBackPressed();
        assertEquals("من فضلك اضغط مره اخرى للخروج من التطبيق", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        Host.idle(2100);
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        Host.idle(1000);
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }
}
