/*
 * Drives the surah screens with every clip lasting 500 ms and a clock that moves only through
 * Host.idle, so each Host.idle(CLIP_MS) finishes exactly one clip and fires the player's
 * completion listener. Screens are opened either from the SCREENS table, which finds clips by name
 * prefix, or by number 1..38, which takes the screen's own clip array and makes its player strict
 * about invalid calls. The player and clip list are reached by reflection through their Kotlin
 * getters. assertPlaying and assertStoppedOn then compare the verse text, the player's data source
 * and its state.
 */
package ixvotra.for_baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The surah screens: playing, stepping, pausing, looping, the chosen range, back and audio focus, on S1, the long S3 and S38, and on all 38 where a rule is shared. */
@RunWith(RobolectricTestRunner.class)
public class SurahScreenTest {
    /** Screen, surah name, verse array, clip name prefix. */
    private static final Object[][] SCREENS = {
        {S1.class, "الفاتحة", R.array.s1, "s1_"},
        {S3.class, "النازعات", R.array.s37, "s37"},
        {S38.class, "الناس", R.array.s2, "s2_"},
    };

    /**
     * State of the screen opened last; each open replaces all of it, and controller is set only by
     * open(int).
     */
    private ActivityController<? extends Activity> controller;
    private Activity screen;
    private String[] verses;
    private int[] clips;

    @Before public void host() {
        Host.setUp();
    }

    /**
     * Clip ids come from the prefix plus a 1-based number, so "s1_" resolves s1_1, s1_2 and so on,
     * one per verse.
     */
    private Activity open(Object[] row) {
        screen = Robolectric.buildActivity(((Class<?>) row[0]).asSubclass(Activity.class)).setup().get();
        Resources res = screen.getResources();
        verses = res.getStringArray((Integer) row[2]);
        clips = new int[verses.length];
        for (int i = 0; i < clips.length; i++) {
            clips[i] = res.getIdentifier(row[3] + String.valueOf(i + 1), "raw", "ixvotra.for_baby");
        }
        // getIdentifier returns 0 when no such resource exists, so this proves there is no clip
        // past the verse count.
        assertEquals(0, res.getIdentifier(row[3] + String.valueOf(clips.length + 1), "raw", "ixvotra.for_baby"));
        return screen;
    }

    /** Screen Sk (k = 1..38) with its own clip list, its player set to fail on a call that its state forbids, as Android's does. */
    private Activity open(int k) throws Exception {
        // Same naming as the list: screens 28 and 29 are lowercase classes.
        Class<? extends Activity> cls = Class.forName("ixvotra.for_baby." + (k == 28 || k == 29 ? "s" : "S") + k).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(cls).setup();
        screen = controller.get();
        Resources res = screen.getResources();
        // S1 reads array s1 and every other screen reads s(40-k): k = 37 gives s3, the array S37
        // loads, and k = 38 gives s2.
        verses = res.getStringArray(res.getIdentifier(k == 1 ? "s1" : "s" + (40 - k), "array", "ixvotra.for_baby"));
        // The Kotlin Array<Int> clips property reaches Java as Integer[], which is why it is
        // copied into int[] below.
        Integer[] own = (Integer[]) cls.getMethod("getClips").invoke(screen);
        // The screen's clips and verses must line up one to one, or an index valid for one would
        // be out of range for the other.
        assertEquals(verses.length, own.length);
        clips = new int[own.length];
        for (int i = 0; i < clips.length; i++) {
            clips[i] = own[i];
        }
        // The screens reuse this same MediaPlayer through reset(), so this strict behaviour holds
        // for every later step in the test.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        return screen;
    }

    private MediaPlayer player() throws Exception {
        return (MediaPlayer) screen.getClass().getMethod("getSound").invoke(screen);
    }

    /**
     * Playing means three things at once: the verse text shown, the player's source is that
     * verse's clip, and the player is running.
     */
    private void assertPlaying(int verse) throws Exception {
        assertEquals(verses[verse], ((TextView) screen.findViewById(R.id.tex_soar)).getText().toString());
        assertTrue(Host.plays(player(), clips[verse]));
        assertTrue(player().isPlaying());
    }

    /** Playback has ended on this verse: its text and clip stay, replay is offered and the play button resumes. */
    private void assertStoppedOn(int verse) throws Exception {
        // This helper ends by pressing play, so when it returns the verse is playing again;
        // callers that check a second stop rely on that.
        assertEquals(verses[verse], ((TextView) screen.findViewById(R.id.tex_soar)).getText().toString());
        assertTrue(Host.plays(player(), clips[verse]));
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.replayy).getVisibility());
        assertEquals(R.drawable.pplay, background(R.id.pplay));
        click(R.id.pplay);
        assertPlaying(verse);
        assertEquals(R.drawable.ppause, background(R.id.pplay));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private int background(int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * S37 trace with 5 verses: each idle ends a clip and playNext moves on; at index 4 the end
     * spinner still shows its default "5", 4 + 1 == 5, so the last idle stops playback and shows
     * replay.
     */
    @Test public void opensOnVerseOneAndAdvancesClipByClipToReplay() throws Exception {
        for (Object[] row : SCREENS) {
            open(row);
            assertEquals(row[1], ((TextView) screen.findViewById(R.id.s_name)).getText().toString());
            assertPlaying(0);
            for (int verse = 1; verse < verses.length; verse++) {
                assertEquals(View.GONE, screen.findViewById(R.id.replayy).getVisibility());
                Host.idle(Host.CLIP_MS);
                assertPlaying(verse);
            }
            Host.idle(Host.CLIP_MS);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.replayy).getVisibility());
        }
    }

    /**
     * The second ppack steps from verse 0 to -1, which throws inside playPrevious; its catch
     * restarts verse 0.
     */
    @Test public void nextAndPreviousStepAndPreviousStaysOnVerseOne() throws Exception {
        for (Object[] row : SCREENS) {
            open(row);
            click(R.id.pforward);
            click(R.id.pforward);
            assertPlaying(2);
            click(R.id.ppack);
            assertPlaying(1);
            click(R.id.ppack);
            click(R.id.ppack);
            assertPlaying(0);
        }
    }

    @Test public void playPausesAndResumes() throws Exception {
        for (Object[] row : SCREENS) {
            open(row);
            click(R.id.pplay);
            assertFalse(player().isPlaying());
            assertEquals(R.drawable.pplay, background(R.id.pplay));
            click(R.id.pplay);
            assertPlaying(0);
            assertEquals(R.drawable.ppause, background(R.id.pplay));
        }
    }

    /**
     * With loop on, the completed clip restarts, so verse 0 is still playing; turning loop off
     * restores the listener that advances to verse 1.
     */
    @Test public void loopRepeatsTheVerseUntilTurnedOff() throws Exception {
        for (Object[] row : SCREENS) {
            open(row);
            click(R.id.looop);
            assertEquals("تكرار الاية باستمرار", ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.rep1, background(R.id.looop));
            Host.idle(Host.CLIP_MS);
            assertPlaying(0);
            click(R.id.looop);
            assertEquals("ايقاف التكرار والتشغيل التلقائى", ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.rep2, background(R.id.looop));
            Host.idle(Host.CLIP_MS);
            assertPlaying(1);
        }
    }

    @Test public void chosenRangePlaysFromFirstToEndAndReplays() throws Exception {
        for (Object[] row : SCREENS) {
            open(row);
            View panel = screen.findViewById(R.id.ll_listen);
            click(R.id.shose_a);
            assertEquals(View.VISIBLE, panel.getVisibility());
            click(R.id.img_close_shose);
            assertEquals(View.GONE, panel.getVisibility());
            click(R.id.shose_a);
            ((Spinner) screen.findViewById(R.id.sp_first)).setSelection(1);                 // "2"
            ((Spinner) screen.findViewById(R.id.sp_end)).setSelection(verses.length - 3);   // "3"
            click(R.id.img_shose);
            assertEquals(View.GONE, panel.getVisibility());
            // playRange maps start "2" to index 1; the next completion moves to index 2, and the
            // one after finds 2 + 1 == 3 and stops with replay shown.
            assertPlaying(1);
            Host.idle(Host.CLIP_MS);
            assertPlaying(2);
            Host.idle(Host.CLIP_MS);
            assertFalse(player().isPlaying());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.replayy).getVisibility());
            click(R.id.replayy);
            // Replay rereads the start spinner, so it begins again at verse 1, not at verse 0.
            assertPlaying(1);
        }
    }

    /**
     * Runs on all 38 screens with strict players. End "2" makes the range stop on verse 1;
     * pforward there meets 1 + 1 == 2 at once and stops again, and idling plays nothing.
     */
    @Test public void playAfterARangeOrTheSurahHasEndedPlaysTheLastVerseAgain() throws Exception {
        for (int k = 1; k <= 38; k++) {
            open(k);
            click(R.id.shose_a);
            ((Spinner) screen.findViewById(R.id.sp_end)).setSelection(verses.length - 2);   // "2"
            click(R.id.img_shose);
            assertPlaying(0);
            Host.idle(Host.CLIP_MS);
            assertPlaying(1);
            Host.idle(Host.CLIP_MS);
            assertStoppedOn(1);
            click(R.id.pforward);
            assertStoppedOn(1);
            Host.idle(Host.CLIP_MS);
            assertStoppedOn(1);

            // A full unchanged run needs one idle per verse: N - 1 advances, then the last
            // completion ends on the final verse.
            open(k);
            for (int verse = 0; verse < verses.length; verse++) {
                Host.idle(Host.CLIP_MS);
            }
            assertStoppedOn(verses.length - 1);

            open(k);
            click(R.id.pforward);
            ((Spinner) screen.findViewById(R.id.sp_end)).setSelection(verses.length - 1);   // "1", behind verse 2
            for (int verse = 1; verse < verses.length; verse++) {
                Host.idle(Host.CLIP_MS);
            }
            assertStoppedOn(verses.length - 1);
        }
    }

    /**
     * After loop on, pause and loop off, play must still resume, and each of forward, back, range
     * and replay must restart a paused player and reset the pause icon.
     */
    @Test public void playPausesAfterLoopNextPreviousRangeAndReplay() throws Exception {
        for (int k = 1; k <= 38; k++) {
            open(k);
            click(R.id.looop);
            click(R.id.pplay);
            assertFalse(player().isPlaying());
            click(R.id.looop);
            assertEquals("ايقاف التكرار والتشغيل التلقائى", ShadowToast.getTextOfLatestToast());
            click(R.id.pplay);
            assertPlaying(0);
            Host.idle(Host.CLIP_MS);
            assertPlaying(1);
            for (int control : new int[] {R.id.pforward, R.id.ppack, R.id.img_shose, R.id.replayy}) {
                click(R.id.pplay);
                assertFalse(player().isPlaying());
                // performClick runs the listener even while the view is hidden, so replay is
                // pressed here although no range has ended.
                click(control);
                assertTrue(player().isPlaying());
                assertEquals(R.drawable.ppause, background(R.id.pplay));
            }
            click(R.id.pplay);
            assertFalse(player().isPlaying());
        }
    }

    /**
     * Tearing down through the controller runs onDestroy, which must release the player, leaving
     * it in END, and give up audio focus with the screen as listener.
     */
    @Test public void eachScreenTakesFocusAndClosingItReleasesItsPlayerAndGivesFocusUp() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        for (int k = 1; k <= 38; k++) {
            open(k);
            assertSame(screen, shadowOf(audio).getLastAudioFocusRequest().listener);
            MediaPlayer playing = player();
            controller.pause().stop().destroy();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
            assertSame(screen, shadowOf(audio).getLastAbandonedAudioFocusListener());
        }
    }

    /**
     * The app's listener is replaced, not chained, so no reload runs; the flag counts only a close
     * reported while onBackPressed is running.
     */
    private boolean backShowsInterstitial() throws Exception {
        InterstitialAd ad = (InterstitialAd) screen.getClass().getMethod("getMInterstitialAd").invoke(screen);
        assertTrue(ad.isLoaded());
        boolean[] shown = {false};
        ad.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                shown[0] = true;
            }
        });
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        return shown[0];
    }

    @Test public void backWhilePlayingStopsAndShowsTheInterstitialAndWhilePausedJustCloses() throws Exception {
        for (Object[] row : SCREENS) {
            open(row);
            MediaPlayer playing = player();
            // Back during playback stops the player first, so its last state is STOPPED; after
            // pausing, the screen finishes without showing the ad.
            assertTrue(backShowsInterstitial());
            assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(playing).getState());
            open(row);
            click(R.id.pplay);
            assertFalse(backShowsInterstitial());
        }
    }

    @Test public void audioFocusLossesPauseDuckOrReleaseAndBackGivesFocusUp() throws Exception {
        // Uses S38, the third table row.
        open(SCREENS[2]);
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
        assertSame(screen, listener);
        MediaPlayer player = player();
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        // The duck branch acts only while the player is running, so it is restarted after the
        // transient pause.
        player.start();
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player.isPlaying());
        assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0f);
        // A permanent loss stops and releases the player, leaving it in END, so it can't be used
        // again.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // A fresh screen is opened because the released player is no longer usable; its back press
        // must abandon focus.
        open(SCREENS[2]);
        screen.onBackPressed();
        assertSame(screen, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
