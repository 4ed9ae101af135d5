package ixvotra.for_baby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app the way Android does, from the manifest's launcher activity, under Robolectric, and
 * writes a PNG of the screen it shows to target/splash.png. Run it with the README's start command;
 * it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Host.CLIP_MS, 0));
        Activity shown = Host.startLauncher();
        System.out.println("Started " + shown.getClass().getName() + " from the launcher intent");
        Host.idle(5000);
        View screen = shown.getWindow().getDecorView();
        try {
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File png = new File("target/splash.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } catch (RuntimeException | LinkageError e) {
            System.out.println("Robolectric's native graphics could not draw the screen here: " + e);
        }
    }
}
