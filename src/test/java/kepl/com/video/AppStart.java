package kepl.com.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;

import kepl.com.video.server.KeplServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric is the phone. It opens the app through the manifest's launcher,
 * against the stand-in server (started here unless one already listens on main_url's port), and
 * saves the first screen as target/start-screen.png. Not a test of the suite (surefire runs *Test).
 *
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=kepl.com.video.AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android jars itself instead of using pre-instrumented
        // ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Runs this class's one test under the Robolectric runner, outside surefire.
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The phone's main thread and Picasso's threads never end by themselves.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void openTheApp() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.main_url);
        KeplServer server = null;
        try {
            server = KeplServer.start(Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
        } catch (BindException e) {
            System.out.println("Using the stand-in server already running at " + url);
        }
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
            // More than 2 items means the server's list has loaded.
            StandInServer.idleUntil(() -> list.getAdapter().getItemCount() > 2);
            // 100 steps of 20 ms real time for Picasso's threads, with 10 ms of main-looper time
            // each, about 1 s in all.
            for (int i = 0; i < 100; i++) {   // let Picasso bring the thumbnails and fade them in
                Thread.sleep(20);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }

            View root = activity.getWindow().getDecorView();
            // w360dp-h640dp at xhdpi (2x) gives a window of about 720x1280 pixels.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so quality 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("First screen saved to " + out.getAbsolutePath());
        } finally {
            if (server != null) {
                // Only a server started here is stopped; one found running is left alone.
                server.stop();
            }
        }
    }
}
