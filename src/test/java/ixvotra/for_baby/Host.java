package ixvotra.for_baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the host gives the tests: a decoder that knows every clip (500 ms each) and a clock that moves only when a test says so. */
final class Host {
    static final int CLIP_MS = 500;

    static void setUp() {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
    }

    /** Starts the activity that the manifest names as launcher, from the intent Android would send it. */
    static Activity startLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** True when the player's source is the raw clip with this id, opened either by MediaPlayer.create or through openRawResourceFd. */
    static boolean plays(MediaPlayer player, int rawId) throws Exception {
        DataSource source = shadowOf(player).getDataSource();
        try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(rawId)) {
            return source.equals(DataSource.toDataSource("raw@" + fd.getStartOffset()))
                    || source.equals(DataSource.toDataSource("android.resource://ixvotra.for_baby/" + rawId));
        }
    }
}
