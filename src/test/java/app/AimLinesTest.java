/*
 * Robolectric tests for calibration and aim drawing on an 800 by 400 dp mdpi screen. Synthetic
 * frames come from frame and block. markers paints 2-px magenta squares where the calibration
 * markers would show in a shifted and scaled capture, and table paints a black border with two
 * 5-px balls. The OverlayManager tests drive detectAnchor and loadOrDetectAnchor under a clock
 * simulated by advance. The drawing tests push a table frame through GameLogicCenter and record
 * the reflection view's draw calls on a Recorder canvas.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.anchor.AnchorPosition;
import app.anchor.AnchorResult;
import app.anchor.OverlayManager;
import app.core.AnchorPrefs;
import app.logic.GameLogicCenter;
import app.logic.scene.BBallGame;
import app.logic.scene.SceneDetector;
import app.overlay.TrajectoryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-mdpi")
public class AimLinesTest {

    /**
     * With mdpi, one dp is one pixel, so these constants match the screen size the overlay works
     * with.
     */
    private static final int W = 800;
    private static final int H = 400;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static Bitmap frame() {
        Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        // One opaque colour that is neither magenta nor black fills the frame, so only the drawn
        // blocks match the marker colour or black.
        frame.eraseColor(0xFF00AA00);
        return frame;
    }

    /**
     * Paints a size-by-size square with its top-left corner at (x, y); the caller keeps it inside
     * the bitmap, because setPixel throws outside it.
     */
    private static void block(Bitmap frame, int x, int y, int size, int color) {
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                frame.setPixel(x + i, y + j, color);
            }
        }
    }

    /** The markers where OverlayManager puts them, seen through a capture shifted and scaled. */
    private static Bitmap markers(int shift, int top, float scale) {
        Bitmap frame = frame();
        // The three marker places on screen: the top-left corner, the centre, and one 122 px in
        // from the right edge and 2 px up from the bottom.
        int[][] places = {{0, 0}, {W / 2, H / 2}, {W - 2 - 120, H - 2}};
        for (int[] p : places) {
            // Each place is scaled, rounded and then shifted; for shift 40, top 10 and scale 0.8,
            // the squares land at (40, 10), (360, 170) and (582, 328).
            block(frame, shift + Math.round(p[0] * scale), top + Math.round(p[1] * scale), 2, Color.MAGENTA);
        }
        return frame;
    }

    /** The app reads the wall clock: time passes for it when its last capture moves back. */
    private static void advance(OverlayManager manager, int millis) {
        // Moving the stamp back makes wall-clock checks see the elapsed time, and idling the main
        // looper runs the work posted for that delay, including adding or removing the marker
        // views.
        manager.lastCaptureTime -= millis;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One calibration: the first frame only shows the markers, a frame 2.5 s later is measured. */
    private static AnchorResult detect(OverlayManager manager, Bitmap frame) {
        assertNull(manager.detectAnchor(frame));
        advance(manager, 2500);
        return manager.detectAnchor(frame);
    }

    @Test
    public void markersAtTheirPlacesGiveScaleOneAndNoOffset() {
        OverlayManager manager = new SceneDetector().screenHelper;
        // The first frame only starts calibration; the markers show once the posted work runs 10
        // ms later.
        assertNull(manager.detectAnchor(markers(0, 0, 1)));
        advance(manager, 10);
        assertTrue("markers shown", manager.viewsAdded);
        advance(manager, 2500);
        AnchorResult anchor = manager.detectAnchor(markers(0, 0, 1));
        advance(manager, 10);

        // Markers exactly at their screen places give scale 1 and zero offsets, and once the
        // result is in, the markers are taken down and leftView is released.
        assertEquals(1f, anchor.scale, 0f);
        assertEquals(0, anchor.leftOffset);
        assertEquals(0, anchor.topOffset);
        assertTrue("markers hidden", !manager.viewsAdded && manager.leftView == null);
    }

    @Test
    public void shiftedAndScaledCaptureGivesItsScaleAndOffsets() {
        OverlayManager manager = new SceneDetector().screenHelper;
        AnchorResult anchor = detect(manager, markers(40, 10, 0.8f));

        assertEquals(40, anchor.leftOffset);
        assertEquals(10, anchor.topOffset);
        // Worked example: the right marker's square spans columns 582 to 583, so the expected
        // scale is 800 / (583 + 120 - 40) = 800 / 663, about 1.2066.
        assertEquals(800f / (583 + 120 - 40), anchor.scale, 1e-6f);

        // The serialized result is stored and then loaded with a blank frame; a blank frame has no
        // markers, so the top offset of 10 must come back from storage.
        AnchorPrefs.putString(manager.anchorKey(manager.context), manager.serializeAnchor(anchor));
        assertEquals("restored with its top offset", 10, manager.loadOrDetectAnchor(frame()).topOffset);
    }

    @Test
    public void storedCalibrationWinsOverDetection() {
        OverlayManager manager = new SceneDetector().screenHelper;
        // The short stored form, a left offset and a scale with no top offset, is taken as it is
        // and sets both found flags, even though the frame carries markers that detection would
        // read as offset 0 and scale 1.
        AnchorPrefs.putString(manager.anchorKey(manager.context), "12_1.5");

        AnchorResult anchor = manager.loadOrDetectAnchor(markers(0, 0, 1));
        assertEquals(12, anchor.leftOffset);
        assertEquals(1.5f, anchor.scale, 0f);
        assertTrue(manager.anchorFound && manager.scaled);
    }

    /** One start of the app: the stored calibration loads, then is measured again. */
    private static SceneDetector startAndMeasure(Bitmap frame) {
        OverlayManager.instance = null;
        SceneDetector detector = new SceneDetector();
        // Two frames at first, then one more after 2.5 s: the same show-then-measure rhythm as
        // detect, driven through processFrame.
        detector.processFrame(frame, 0);
        detector.processFrame(frame, 0);
        advance(detector.screenHelper, 2500);
        detector.processFrame(frame, 0);
        return detector;
    }

    @Test
    public void secondaryCalibrationSwapsInAfterTwoEqualReadings() {
        OverlayManager manager = new SceneDetector().screenHelper;
        String key = manager.anchorKey(manager.context);
        String secondaryKey = manager.secondaryAnchorKey(manager.context);
        AnchorPrefs.putString(key, "0_1.0");
        // The three-part form written for a measurement: left offset, scale and top offset joined
        // by underscores, here 40, 800/663 and 10 from the shifted capture above.
        String reading = (40) + "_" + (800f / 663) + "_" + 10;

        startAndMeasure(markers(40, 10, 0.8f));
        // After one reading that differs, the stored value stays and the reading is parked under
        // the secondary key.
        assertEquals("0_1.0", AnchorPrefs.getString(key));
        assertEquals(reading, AnchorPrefs.getString(secondaryKey));

        startAndMeasure(markers(40, 10, 0.8f));
        // The same reading a second time replaces the stored value, and the old value moves to the
        // secondary key, so the two swap.
        assertEquals(reading, AnchorPrefs.getString(key));
        assertEquals("0_1.0", AnchorPrefs.getString(secondaryKey));
    }

    /** A canvas that keeps what is drawn on it. */
    private static class Recorder extends Canvas {
        /**
         * Only lines and circles are recorded; every other draw call goes to the real canvas.
         */
        final List<float[]> lines = new ArrayList<>();
        final List<float[]> circles = new ArrayList<>();

        Recorder() {
            // The bitmap only gives the Canvas constructor a target to draw on.
            super(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
            lines.add(new float[] {x1, y1, x2, y2});
        }

        @Override
        public void drawCircle(float x, float y, float radius, Paint paint) {
            circles.add(new float[] {x, y, radius});
        }
    }

    /** A table in its black frame, the cue ball at (300, 230) aiming right at the circle at (400, 230). */
    private static Bitmap table() {
        Bitmap frame = frame();
        for (int x = 100; x < W; x++) {
            for (int y = 0; y < H; y++) {
                // Paints a 4-px black border around the region from x = 100 to the right edge and
                // leaves every x below 100 in the plain colour.
                if (x < 104 || x >= W - 4 || y < 4 || y >= H - 4) {
                    frame.setPixel(x, y, Color.BLACK);
                }
            }
        }
        // The 5-px squares that start at 298 and 398 are centred on (300, 230) and (400, 230).
        block(frame, 298, 228, 5, Color.WHITE);
        block(frame, 398, 228, 5, 0xFF808080);
        return frame;
    }

    private static Recorder playFrame(boolean paid) {
        AssistantApplication app = AssistantApplication.instance;
        // Only the paid flag differs between the two tests that use this; both set the same two
        // preference flags to true.
        app.setEnabled(paid);
        AnchorPrefs.putBoolean("ball_open_state", true);
        AnchorPrefs.putBoolean("ball_reflection_open_state", true);
        GameLogicCenter center = GameLogicCenter.getInstance();
        center.initDetector();
        Recorder canvas = new Recorder();
        // Every lockCanvas on this holder returns the recorder, so each draw call made for the
        // frame is captured.
        center.ballGame.reflectionView.mHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return canvas;
            }
        };
        center.pushFrame(table(), 0);
        return canvas;
    }

    @Test
    public void paidFrameDrawsTheLinesAndTheReflectionAtTheCushion() {
        Recorder canvas = playFrame(true);
        BBallGame game = GameLogicCenter.getInstance().ballGame;
        TrajectoryView view = game.reflectionView;

        assertNotNull(game.blackFrameEvent);
        // Three lines are drawn, and the test reads index 1 as the aim line and index 2 as the
        // reflection.
        assertEquals(3, canvas.lines.size());
        // aim line from the circle (400 - 100 frame + 100 - 60 ball) to the right cushion, circle there
        float[] aim = canvas.lines.get(1);
        assertEquals(652, aim[2], 0f);
        assertEquals(230, aim[3], 0f);
        assertEquals(1, canvas.circles.size());
        assertEquals(652, canvas.circles.get(0)[0], 0f);
        assertEquals(230, canvas.circles.get(0)[1], 0f);
        // reflected back along the cushion's normal
        float[] reflection = canvas.lines.get(2);
        // The reflected line ends at the outer rect's left edge, so it runs back leftwards across
        // the table.
        assertEquals(view.tableOuterRect.left, reflection[2], 0f);

        // a ray that reaches the rail in a pocket's mouth stops there: no circle, no reflection
        canvas.lines.clear();
        canvas.circles.clear();
        AnchorPosition nearPocket = new AnchorPosition();
        nearPocket.anchorX = 340;
        nearPocket.anchorY = 105;
        // Drawn straight on the recorder from (340, 105); exactly one line and no circle show that
        // the ray stopped at the rail.
        view.drawRay(canvas, nearPocket, 10, 0, view.tableInnerRect, 2);
        assertEquals(1, canvas.lines.size());
        assertEquals(0, canvas.circles.size());

        // the surface goes back when drawing fails, and when the balls come before any frame
        int[] posted = {0};
        // Every drawLine throws, the way drawing on a released surface does.
        Recorder failing = new Recorder() {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                throw new IllegalStateException("surface released");
            }
        };
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return failing;
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Counts the posts, so the test can see that the canvas is handed back even after
                // the exception.
                posted[0]++;
            }
        };
        view.mHolder = holder;
        // redraw must still post the locked canvas once, even though drawing threw.
        view.redraw();
        assertEquals(1, posted[0]);
        TrajectoryView fresh = new TrajectoryView(AssistantApplication.instance);
        fresh.mHolder = holder;
        // A fresh view that has never had a frame gets the balls with null as the second argument
        // and must still post back, which raises the count to 2.
        fresh.update(view.ballsInfo, null);
        assertEquals(2, posted[0]);
    }

    @Test
    public void unpaidFrameWithoutTrialDrawsNothingAndOffersTheBubble() {
        Recorder canvas = playFrame(false);
        BBallGame game = GameLogicCenter.getInstance().ballGame;

        // Unpaid with no trial, nothing is drawn and the intro bubble shows the ball_intro text.
        assertEquals(0, canvas.lines.size());
        assertEquals(0, canvas.circles.size());
        assertEquals(AssistantApplication.instance.getString(R.string.ball_intro), game.ballIntroBubble.introText.getText().toString());
    }
}
