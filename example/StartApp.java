/*
 * Runs the app under Robolectric with native graphics, in a fixed order: WiccaServer.start gets
 * the port from the http.proxyPort system property, the sibling apps are installed, then the
 * splash runs until it starts another activity. MainActivity is then built with its own intent and
 * given a second of main-looper time. It is laid out and drawn at 1080 by 1920 pixels, and its
 * texts are walked depth first.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetra.wiccacalendar.MainActivity;
import com.obbetra.wiccacalendar.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import siblings.SiblingApps;
import wiccaserver.WiccaServer;

/**
 * Starts the app as its host does: the server stand-in, the sibling apps, then the launcher
 * activity through the manifest; follows the splash to the home screen, saves a screenshot to
 * target/home.png and prints the home screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WiccaServer.start(Integer.getInteger("http.proxyPort"));
        SiblingApps.install();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Polls for at most 50 rounds. Each round advances the main looper's clock by 100 ms, so
        // the splash gets up to 5 s of looper time, and sleeps 20 ms of real time for work on
        // other threads. If nothing is started, the loop just ends.
        for (int i = 0; i < 50 && shadowOf(splash).getNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Intent main = new Intent(splash, MainActivity.class);
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = home.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the bitmap's 1080 by 1920 size; draw needs measure
        // and layout to have run first.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to target/home.png; visible texts:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
