/*
 * Runs the whole start-up once and captures it as an image: the activity's decor view, with the
 * latest still-showing dialog drawn centred over it, so a dialog opened at start-up appears in the
 * capture.
 */
package zalvolin.android.powersearch;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;


/**
 * Starts the app as its host would, beside the stand-in servers of stubs/server: launches
 * MainActivity under Robolectric with native graphics and writes what the screen shows to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // ShadowLog writes to stdout, so the app's log lines appear in the test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // Started before the activity is built, so they are up before its creation steps run.
        stubs.StubServers.ensureStarted();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds advance the looper's clock by 100 ms and also pass 100 ms of real time,
        // about 2 s in all, so background tasks can finish and post their results to the main
        // thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor's size: 360 by 640 px under the w360dp-h640dp-mdpi
        // qualifiers.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // A dialog has its own window, so its decor is drawn separately, shifted to centre it;
            // a 300x200 dialog, for example, is drawn from (30, 220).
            canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out.getAbsolutePath());
    }
}
