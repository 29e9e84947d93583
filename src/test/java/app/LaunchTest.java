/*
 * Checks the splash screen's timed hand-off under Robolectric: it builds SplashActivity, moves the
 * main looper's clock forward in two steps, and reads which activity the application was asked to
 * start.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dradelix.eightballpool.billiards.pool.activity.MainActivity;
import com.dradelix.eightballpool.billiards.pool.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainAfterTwoSeconds() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 1900 ms and then 200 more bracket the delay: nothing may start before 1.9 s, and
        // MainActivity must have been started by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
