/*
 * Builds the scene detector and its BBallGame owner, feeds captured frames to the detector, and
 * reacts to shared-state notifications. On construction it registers as an observer of the
 * application's GameState. Orientation changes and "game_state" pause or resume events then reach
 * it through update. Frames go in through pushFrame, which does nothing until initDetector has set
 * the detector. Exceptions from frame processing are swallowed, and at most two of them are sent
 * to crash reporting.
 */
package app.logic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Surface;

import app.logic.scene.BBallGame;
import app.logic.scene.SceneDetector;
import app.state.GameState;
import app.state.Notifier;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.service.GameService;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * game logic center
 */
public class GameLogicCenter implements Notifier.Observer {
    /**
     * Lazily created shared instance. The constructor is public, so other instances can still be
     * made, and each one also registers as an observer.
     */
    public static GameLogicCenter sShareInstance = null;
    /**
     * Counts exceptions already posted from pushFrame. Once it reaches 2, later exceptions are
     * dropped without a report.
     */
    public int crashCount = 0;

    /**
     * Creates the instance on first use, with a second null check under the class lock so two
     * racing first callers build only one.
     */
    public static GameLogicCenter getInstance() {
        if (sShareInstance == null) {
            synchronized (GameLogicCenter.class) {
                if (sShareInstance == null) {
                    sShareInstance = new GameLogicCenter();
                }
            }
        }
        return sShareInstance;
    }

    /**
     * Registering here means this object keeps receiving GameState events for as long as that
     * state holds it.
     */
    public GameLogicCenter() {
        AssistantApplication.instance.getState().addObserver(this);
    }

    /**
     * Read on the frame-capture path and written by initDetector, so it is volatile, and it is
     * assigned only after setOwner has run.
     */
    public volatile SceneDetector detector;
    public BBallGame ballGame;

    /**
     * Called once per captured frame, with widthGap passed through to the detector unchanged.
     * Catching Throwable keeps one bad frame from ending the caller's capture loop.
     */
    public void pushFrame(Bitmap bitmap, int widthGap) {
        try {
            if (detector != null) {
                detector.processFrame(bitmap, widthGap);
            }
        } catch (Throwable e) {
            // With crashCount at 0 and then 1, the first two exceptions are posted. The third and
            // every later one are ignored.
            if (crashCount < 2) {
                ++crashCount;
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Each call builds a new detector and game, replacing earlier ones. The earlier game stays
     * subscribed to GameState because nothing here unregisters it.
     */
    public void initDetector() {
        // Frames arrive on the capture thread: the detector is handed on only once it has its owner.
        SceneDetector sceneDetector = new SceneDetector();
        ballGame = new BBallGame();
        sceneDetector.setOwner(ballGame);
        detector = sceneDetector;

        // setOwner stores the same game in component, so this shows the floating ball of the game
        // just created.
        if (detector.component != null) {
            BBallGame ballGame = (BBallGame) detector.component;
            ballGame.show();
        }
    }

    @Override
    public void update(Notifier notifier, String event, Object arg) {
        // The cast assumes every notifier this observer is attached to is a GameState.
        GameState state = (GameState) notifier;

        switch (event) {
            case "orientation":
                if (detector != null) {
                    // The assistant stops when the display rotation becomes 0 or 180. At 90 or 270
                    // it keeps running.
                    boolean shouldStop = (state.orientation == Surface.ROTATION_180 || state.orientation == Surface.ROTATION_0);
                    if (shouldStop) {
                        if (detector.component != null) {
                            BBallGame ballGame = (BBallGame) detector.component;
                            ballGame.dismissViews();
                        }
                        // This clears only the field. detector.component still references the game
                        // whose views were just dismissed.
                        if (ballGame != null) {
                            ballGame = null;
                        }
                        // Stopping is requested by sending the "action_stop" action to
                        // GameService. From Android O, startForegroundService is used, and any
                        // refusal from the platform is caught and only printed.
                        Intent stop = new Intent(AssistantApplication.instance, GameService.class);
                        stop.setAction("action_stop");
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                AssistantApplication.instance.startForegroundService(stop);
                            } else {
                                AssistantApplication.instance.startService(stop);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case "game_state":
                if (detector != null) {
                    // Only "pause" and "resume" are acted on; any other value leaves the views as
                    // they are.
                    String gs = (String) arg;
                    if (gs.equals("pause")) {
                        if (detector.component != null) {
                            BBallGame ballGame = (BBallGame) detector.component;
                            ballGame.dismissViews();
                        }
                    } else if (gs.equals("resume")) {
                        if (detector.component != null) {
                            BBallGame ballGame = (BBallGame) detector.component;
                            // On resume the floating ball is attached again, undoing the
                            // dismissViews call made on pause.
                            ballGame.floatBall.reattach();
                            GameState gameState = ballGame.gameState;
                            // When trial mode and ignoreChange are both set on resume, trial mode
                            // is switched off and the floating ball's timer is reset.
                            if (gameState.trialMode && gameState.ignoreChange) {
                                gameState.setTrialMode(false);
                                ballGame.floatBall.resetTimer();
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public String getKey() {
        // Key that identifies this observer to the Notifier.
        return "GameLogicCenter";
    }
}
