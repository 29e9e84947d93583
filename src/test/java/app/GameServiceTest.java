/*
 * Robolectric tests for GameService's screen capture on a 640 by 360 dp screen. setUp writes a
 * known PNG and gives its path to ScreenImageReaderShadow through a system property. It also gives
 * IntentHolder a capture intent and swaps in a GameLogicCenter that copies every pushed frame into
 * a list. The tests step the clock with runFor and check frame timing and pixels, how stopCapture
 * ends capture, and what the action_stop command tears down.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.service.GameService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import app.host.screen.ScreenImageReaderShadow;
import app.host.screen.ScreenProjectionShadow;
import app.logic.GameLogicCenter;
import app.permission.IntentHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp")
public class GameServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copy-on-write, because pushFrame may add frames on the capture thread while the test thread
     * reads the list.
     */
    private final List<Bitmap> frames = new CopyOnWriteArrayList<>();
    private GameService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The screen shows a picture: a red left half and a blue right half, a green corner pixel.
        BufferedImage screen = new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 360; y++) {
            for (int x = 0; x < 640; x++) {
                screen.setRGB(x, y, x < 320 ? 0xFFFF0000 : 0xFF0000FF);
            }
        }
        // The single corner pixel shows whether the last row and column arrive in place.
        screen.setRGB(639, 359, 0xFF00FF00);
        File png = folder.newFile("screen.png");
        ImageIO.write(screen, "png", png);
        System.setProperty(ScreenImageReaderShadow.FRAME_PROPERTY, png.getPath());

        // The capture intent is in place before the service is created.
        IntentHolder.INSTANCE.intent = new Intent("capture");
        GameLogicCenter.sShareInstance = new GameLogicCenter() {
            @Override
            public void pushFrame(Bitmap bitmap, int widthGap) {
                // Every frame must come with a width gap of 0.
                assertEquals(0, widthGap);
                // A copy is kept, so the test checks the pixels as they were when pushed.
                frames.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
            }
        };
        service = Robolectric.buildService(GameService.class).create().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(ScreenImageReaderShadow.FRAME_PROPERTY);
    }

    /** Lets the fake clock run and the capture thread work through what fell due. */
    private void runFor(int millis) {
        // Steps of 50 ms: the main looper runs its due work first, then the capture thread's
        // looper; runFor(10) still makes one whole step, since the loop runs while t is below
        // millis.
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shadowOf(service.coreThread.getLooper()).idle();
        }
    }

    private ScreenProjectionShadow projection() {
        return Shadow.extract(service.mirrorCore.projection);
    }

    @Test
    public void framesArriveEvery150msWithoutRowPadding() {
        assertEquals("Game_Core_Thread", service.coreThread.getName());
        runFor(10);
        // Timing: runFor(10) moves the clock to 50 ms and gives the frame at 0; runFor(300) then
        // moves it to 350 ms and adds the frames at 150 and 300, for 3 in all.
        assertEquals(1, frames.size());
        runFor(300);
        assertEquals(3, frames.size());

        // The full 640 by 360 size and the expected colours at the left, the right and the corner
        // show that the rows were copied out without padding.
        Bitmap frame = frames.get(0);
        assertEquals(640, frame.getWidth());
        assertEquals(360, frame.getHeight());
        assertEquals(0xFFFF0000, frame.getPixel(0, 0));
        assertEquals(0xFF0000FF, frame.getPixel(320, 100));
        assertEquals(0xFF00FF00, frame.getPixel(639, 359));
    }

    @Test
    public void stopCaptureEndsTheLoopAndStopsTheProjectionOnce() {
        runFor(10);
        ScreenProjectionShadow projection = projection();
        // Called twice to check that the second call is ignored, since the projection must be
        // stopped only once.
        service.mirrorCore.stopCapture();
        service.mirrorCore.stopCapture();
        runFor(10);
        int seen = frames.size();
        // At one frame every 150 ms, another 600 ms would bring four more frames if the loop were
        // still running.
        runFor(600);

        assertEquals(seen, frames.size());
        assertFalse(service.mirrorCore.capturing.get());
        assertEquals(1, projection.getStopCount());
        assertNull(service.mirrorCore.projection);
    }

    /** Turns the process's end into an exception, so the test JVM lives on. */
    private static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void actionStopStopsCaptureClearsTheNotificationAndEndsTheProcess() {
        runFor(10);
        ScreenProjectionShadow projection = projection();
        String ended = null;
        // With NoExit installed, the process exit becomes an exception that carries the status and
        // is caught below; the manager is removed in finally whatever happens.
        System.setSecurityManager(new NoExit());
        try {
            service.onStartCommand(new Intent(AssistantApplication.instance, GameService.class).setAction("action_stop"), 0, 1);
        } catch (SecurityException e) {
            ended = e.getMessage();
        } finally {
            System.setSecurityManager(null);
        }
        runFor(10);

        // Exit status 0, the projection stopped once, the stored intent cleared, the service
        // stopped by itself, and its foreground notification and channel both gone.
        assertEquals("exit 0", ended);
        assertEquals(1, projection.getStopCount());
        assertNull(IntentHolder.INSTANCE.getIntent());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(10001, shadowOf(service).getLastForegroundNotificationId());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, notifications.getActiveNotifications().length);
        assertNull(notifications.getNotificationChannel("service_notify"));
    }
}
