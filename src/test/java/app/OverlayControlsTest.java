/*
 * Drives the floating overlays of a running game: the draggable ball, the trial countdown and tip
 * bubble, the settings panel's locked switches, and how pause, resume and orientation changes act
 * on them. The screen is 800 by 400 px at mdpi, where dp equals px, and the drag limits below rely
 * on that. Each test resets shared state, pins random_seed, starts the game through startGame,
 * then moves the main looper's clock with idle so posted work and timers run.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;
import com.dradelix.eightballpool.billiards.pool.activity.HorizontalVipIntroActivity;

import java.time.Duration;

import app.core.AnchorPrefs;
import app.logic.GameLogicCenter;
import app.logic.scene.BBallGame;
import app.overlay.FloatingBall;
import app.overlay.IntroBubbleView;
import app.overlay.SettingsPanel;
import app.state.GameState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-mdpi")
public class OverlayControlsTest {

    private AssistantApplication app;
    private GameState state;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = AssistantApplication.instance;
        state = app.getState();
        // Pinned so every run sees the same variant; the price assertion expects privacy_text_b.
        AnchorPrefs.putString("random_seed", "B");
    }

    /** The game's overlays as GameService brings them up. */
    private BBallGame startGame() {
        GameLogicCenter.getInstance().initDetector();
        // A short idle lets the work initDetector posts to the main looper run before ballGame is
        // read.
        idle(10);
        return GameLogicCenter.getInstance().ballGame;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event uses x = 10 and varies only y, since the ball is expected to move on y
        // alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void ballDragsOnlyVerticallyWithinTheScreenAndKeepsItsPlace() {
        FloatingBall ball = startGame().floatBall;
        // The ball starts two thirds down the 400 px screen: 400 * 2 / 3 = 266 in integer math.
        assertEquals(400 * 2 / 3, ball.layoutParams.y);

        touch(ball, MotionEvent.ACTION_DOWN, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 340);
        touch(ball, MotionEvent.ACTION_UP, 340);
        // Dragging from y 300 to 340 moves it by 40, so 266 + 40 = 306; x stays 0, and the place
        // is saved as fractions, here 0.0 and 306 / 400 = 0.765.
        assertEquals(306, ball.layoutParams.y);
        assertEquals(0, ball.layoutParams.x);
        assertEquals("0.0_" + 306 / 400f, AnchorPrefs.getString("ball_location"));

        touch(ball, MotionEvent.ACTION_DOWN, 300);
        // Drags far past either edge clamp y to 400 minus the ball's height at the bottom and to 0
        // at the top.
        touch(ball, MotionEvent.ACTION_MOVE, 1000);
        assertEquals(400 - ball.getHeight(), ball.layoutParams.y);
        touch(ball, MotionEvent.ACTION_MOVE, -1000);
        assertEquals(0, ball.layoutParams.y);
    }

    @Test
    public void trialCountdownEndTurnsTheLinesOffAndEndsTheTrial() {
        // Both feature flags and the aim line start on, so the end of the trial can be seen
        // turning each of them off.
        AnchorPrefs.putBoolean("ball_open_state", true);
        AnchorPrefs.putBoolean("ball_reflection_open_state", true);
        state.setTrialMode(true);
        state.setAssistLineOpen(true);
        BBallGame game = startGame();
        FloatingBall ball = game.floatBall;

        assertEquals(View.VISIBLE, ball.trialBottomView.getVisibility());
        idle(1000);
        // one tick a second, on the second: 299 s left, or a millisecond less
        assertTrue(ball.freeTimeView.getText().toString().matches("4:5[89]"));
        // Five more minutes carries the clock past the whole 300 s countdown.
        idle(5 * 60 * 1000);
        assertFalse(AnchorPrefs.getBoolean("ball_open_state"));
        assertFalse(AnchorPrefs.getBoolean("ball_reflection_open_state"));
        assertFalse(state.assistLineOpen);
        assertFalse(ball.timerStarted);
        assertFalse(state.trialMode);
        assertEquals(View.GONE, ball.trialBottomView.getVisibility());
        assertEquals(app.getString(R.string.trial_end_tip), game.ballIntroBubble.introText.getText().toString());
        assertNotNull(game.ballIntroBubble.getParent());

        // After the trial, a switch on the panel no longer opens the line; instead it pauses the
        // game and starts the horizontal VIP intro.
        ball.performClick();
        game.menuPanel.aimSwitch.setChecked(true);
        assertFalse(state.assistLineOpen);
        assertTrue(state.isPaused());
        assertEquals(HorizontalVipIntroActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bubbleShowsTheTrialTipAndReportsCloseAndTap() {
        state.setTrialMode(true);
        BBallGame game = startGame();
        IntroBubbleView bubble = game.ballIntroBubble;
        assertEquals(app.getString(R.string.trial_start_tip), bubble.introText.getText().toString());
        assertNotNull(bubble.getParent());
        // Measured unconstrained, so the check is on the bubble's natural width against the 232 dp
        // it is given.
        bubble.measure(0, 0);
        assertTrue("fits where it is placed", bubble.getMeasuredWidth() <= AnchorPrefs.dp(app, 232));
        // While the bubble shows, the ball cannot be dragged; closing it gives movement back and
        // stamps lastBubbleTime with the current wall-clock time.
        assertFalse(game.floatBall.moveEnabled);

        bubble.findViewById(R.id.close).performClick();
        assertNull(bubble.getParent());
        assertTrue(game.floatBall.moveEnabled);
        assertTrue(System.currentTimeMillis() - game.lastBubbleTime < 1000);

        // Tapping a bubble that shows ball_intro both removes it and opens the settings panel.
        bubble.showText(app.getString(R.string.ball_intro));
        bubble.performClick();
        assertNull(bubble.getParent());
        assertNotNull(game.menuPanel.getParent());
    }

    @Test
    public void lockedSwitchPausesTheGameAndOpensTheVipIntroAndThePanelShowsWhatIsBought() throws Exception {
        BBallGame game = startGame();
        game.floatBall.performClick();
        SettingsPanel panel = game.menuPanel;
        assertNotNull(panel.getParent());
        assertEquals(View.VISIBLE, panel.becomeVipView.getVisibility());
        assertEquals(app.getString(R.string.privacy_text_b, "US$79.99"), panel.payInfoView.getText().toString());

        // The switch snaps back off, the flag stays false, the panel closes, and the game stays
        // paused while the intro is open.
        panel.aimSwitch.setChecked(true);
        assertFalse(panel.aimSwitch.isChecked());
        assertFalse(AnchorPrefs.getBoolean("ball_open_state"));
        assertNull(panel.getParent());
        assertTrue(state.isPaused());
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(HorizontalVipIntroActivity.class.getName(), intro.getComponent().getClassName());

        // The purchase happens in the intro built from the started intent; the two settles let the
        // product load and then the bought purchase arrive.
        TestSupport.offerStore().setPaidForTest(true);
        HorizontalVipIntroActivity vip = Robolectric.buildActivity(HorizontalVipIntroActivity.class, intro).setup().get();
        TestSupport.settle(vip.payPresenter.client.executor);
        vip.findViewById(R.id.try_btn).performClick();
        TestSupport.settle(vip.payPresenter.client.executor);
        assertFalse(state.isPaused());
        game.floatBall.performClick();
        assertNotNull(panel.getParent());
        assertTrue(panel.reflectSwitch.isChecked());
        assertEquals(View.GONE, panel.becomeVipView.getVisibility());
    }

    @Test
    public void trialOpensTheAimLineAndPaidOpensTheReflection() {
        state.setTrialMode(true);
        SettingsPanel panel = new SettingsPanel(app);
        panel.aimSwitch.setChecked(true);
        assertTrue(AnchorPrefs.getBoolean("ball_open_state"));
        assertTrue(state.assistLineOpen);

        panel.aimSwitch.setChecked(false);
        panel.reflectSwitch.setChecked(true);
        assertFalse("trial alone does not open the reflection", panel.reflectSwitch.isChecked());

        // After app.setEnabled(true) and resume, the reflection switch sticks and also turns on
        // the aim flag and assistLineOpen.
        app.setEnabled(true);
        state.resume();
        panel.reflectSwitch.setChecked(true);
        assertTrue(AnchorPrefs.getBoolean("ball_reflection_open_state"));
        assertTrue(AnchorPrefs.getBoolean("ball_open_state"));
        assertTrue(state.assistLineOpen);
    }

    @Test
    public void portraitStopsTheService() {
        startGame();
        // setOrientation(1) starts no service; only setOrientation(0) sends the service
        // action_stop.
        state.setOrientation(1);
        assertNull(shadowOf(app).getNextStartedService());
        state.setOrientation(0);
        assertEquals("action_stop", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void pauseHidesTheOverlaysAndResumeAfterPayingEndsTheTrial() {
        state.setTrialMode(true);
        BBallGame game = startGame();
        state.pause();
        assertNull(game.floatBall.getParent());

        app.setEnabled(true);
        state.resume();
        assertNotNull(game.floatBall.getParent());
        assertFalse(state.trialMode);
        assertEquals(View.GONE, game.floatBall.trialBottomView.getVisibility());
    }
}
