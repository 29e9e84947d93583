/*
 * Owns the assist overlay views and ties them to the shared GameState: a floating ball, an intro
 * bubble, a trajectory view, and a settings panel created on first use. The constructor builds the
 * views, wires their click and close listeners, and subscribes to GameState. Assist-line toggles
 * and trial-mode changes then show, hide or resync the views. SceneDetector writes
 * blackFrameEvent, lastBubbleTime and reflectionViewShown from the frame path, while
 * GameLogicCenter calls show and dismissViews.
 */
package app.logic.scene;

import android.view.View;

import app.analytics.Analytics;
import app.overlay.FloatingBall;
import app.overlay.IntroBubbleView;
import app.overlay.SettingsPanel;
import app.overlay.TrajectoryView;
import app.state.GameState;
import app.state.Notifier;
import device.util.BlackBallStorage;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;
import com.dradelix.eightballpool.billiards.pool.sdk.events.BlackFrameEvent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 8 ball game controller
 */
public class BBallGame implements GameComponent, Notifier.Observer {

    public FloatingBall floatBall;
    /**
     * Set by SceneDetector when it attaches the trajectory view and cleared when it detaches it.
     * compareAndSet there makes each show or detach happen once per change.
     */
    public AtomicBoolean reflectionViewShown = new AtomicBoolean(false);
    public SettingsPanel menuPanel;
    public TrajectoryView reflectionView;
    public GameState gameState;
    public IntroBubbleView ballIntroBubble;
    /**
     * Time in milliseconds when the intro bubble was last shown, closed or clicked. SceneDetector
     * waits more than 3 minutes past it before showing the bubble again.
     */
    public long lastBubbleTime;

    /**
     * Filled once by SceneDetector when an accepted black frame is found, then passed to the
     * trajectory view with every line update.
     */
    public BlackFrameEvent blackFrameEvent;

    public BBallGame() {
        gameState = AssistantApplication.instance.getState();
        floatBall = new FloatingBall(AssistantApplication.instance);

        // A click on the ball closes the intro bubble if it is open, lets the ball be dragged
        // again, and opens the settings panel, creating it the first time.
        floatBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("float_ball_click", null);
                if (ballIntroBubble.isShown()) {
                    ballIntroBubble.detach();
                    floatBall.setMoveEnable(true);
                }
                Analytics.logEvent("float_panel_show", null);
                if (menuPanel == null) {
                    menuPanel = new SettingsPanel(AssistantApplication.instance);
                }
                menuPanel.show();
            }
        });

        ballIntroBubble = new IntroBubbleView(AssistantApplication.instance);
        // Closing or clicking the bubble both record the current time, which restarts
        // SceneDetector's 3-minute wait from now.
        ballIntroBubble.setBallIntroListener(new IntroBubbleView.IntroListener() {
            @Override
            public void onClose() {
                Analytics.logEvent("float_bubble_close", null);
                lastBubbleTime = System.currentTimeMillis();
                floatBall.setMoveEnable(true);
            }

            @Override
            public void onBubbleClick() {
                Analytics.logEvent("float_bubble_click", null);
                lastBubbleTime = System.currentTimeMillis();
                Analytics.logEvent("float_panel_show", null);

                if (menuPanel == null) {
                    menuPanel = new SettingsPanel(AssistantApplication.instance);
                }
                menuPanel.show();

                floatBall.setMoveEnable(true);
            }
        });

        reflectionView = new TrajectoryView(AssistantApplication.instance);

        // Uses -1 when nothing is stored, so the elapsed time is already far above 3 minutes and
        // the bubble can appear on the first qualifying frame.
        lastBubbleTime = BlackBallStorage.storage.getLong("time_last_bubble", -1L);

        // Subscribes last, after every view exists, because update uses them.
        gameState.addObserver(this);
    }

    @Override
    public void update(Notifier notifier, String event, Object arg) {
        switch (event) {
            case "assistLineOpenState":
                // When the assist line is on, the trajectory view is shown with no event, and
                // reflection drawing follows assistLineActive. When it is off, reflection drawing
                // is updated and the view is detached if shown. Both branches refresh the ball and
                // the panel switches.
                if (gameState.assistLineOpen) {
                    if (reflectionView != null) {
                        reflectionView.show();
                        reflectionView.update(null, null);
                        reflectionView.setDrawReflection(gameState.assistLineActive);
                    }
                    floatBall.updateView();
                    if (menuPanel != null) {
                        menuPanel.syncSwitches();
                    }
                } else {
                    if (reflectionView != null) {
                        reflectionView.setDrawReflection(gameState.assistLineActive);
                        if (reflectionView.isShown()) {
                            reflectionView.detach();
                        }
                    }
                    floatBall.updateView();
                    if (menuPanel != null) {
                        menuPanel.syncSwitches();
                    }
                }
                break;
            case "trial_mode_changed":
                // The trial-end tip is shown, and the ball pinned, only when the panel is not
                // visible, the game is not paused and ignoreChange is unset.
                if ((menuPanel == null || !menuPanel.isShown())
                        && !gameState.paused && !gameState.ignoreChange) {
                    floatBall.setMoveEnable(false);
                    ballIntroBubble.showText(AssistantApplication.instance.getString(R.string.trial_end_tip));
                }
                break;
        }
    }

    @Override
    public String getKey() {
        return "BBallGame";
    }

    /**
     * Called from GameLogicCenter.initDetector. In trial mode the ball is pinned in place while
     * the trial-start tip is shown.
     */
    public void show() {
        Analytics.logEvent("float_ball_show", null);
        floatBall.reattach();
        if (gameState.trialMode) {
            floatBall.setMoveEnable(false);
            ballIntroBubble.showText(AssistantApplication.instance.getString(R.string.trial_start_tip));
        }
    }

    /**
     * Each view is detached only if shown, so repeated calls do nothing more. The objects are
     * kept, so the floating ball can be reattached on resume.
     */
    public final void dismissViews() {
        if (floatBall != null && floatBall.isShown()) {
            floatBall.detach();
        }
        if (ballIntroBubble != null && ballIntroBubble.isShown()) {
            ballIntroBubble.detach();
        }
        if (reflectionView != null && reflectionView.isShown()) {
            reflectionView.detach();
        }
        if (menuPanel != null && menuPanel.isShown()) {
            menuPanel.detach();
        }
    }
}
