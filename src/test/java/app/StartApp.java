/*
 * Drives the app from launch to its main screen and records what that screen shows. start()
 * registers the billing service, builds the splash activity and lets its posted work run. It then
 * builds MainActivity from the intent the splash started. Last, it passes the window's root view
 * to printTexts and draws that view into a PNG.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradelix.eightballpool.billiards.pool.activity.MainActivity;
import com.dradelix.eightballpool.billiards.pool.activity.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Not a test: starts the app in its host, Robolectric, from the launcher, the way a device would,
 * then prints the main screen's texts and saves a picture of it as target/main-screen.png.
 * The host's part: it offers the store's billing service and lets 2 s pass on the splash screen.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.offerStore();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Moves the paused main looper's clock on by 2 s and runs every task due by then. Without
        // it, anything the splash posted with a delay stays queued, and the next line may get
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric only records started intents and does not launch them. Building MainActivity
        // from this one keeps whatever extras the splash put on it.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);
        // Relies on the layout that setup() and idle() completed: a zero width or height makes
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }

    /**
     * Walks the tree depth-first and checks only a TextView's own visibility. A visible label
     * inside a GONE layout still prints, and Buttons print too because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
