/*
 * Runs the per-frame pipeline. It first makes sure the overlay anchor is known, then wraps the
 * frame in a reused TitanScene and hands it to BBall. It waits for a black frame in an accepted
 * position, then drives the owner's overlay from the line result. The constructor sets up the
 * shared OverlayManager with the application context, screen size and window manager. Every path
 * through processFrame ends by releasing the scene in BBall. setOwner must be called before the
 * black frame is found, because owner is cast to BBallGame from then on.
 */
package app.logic.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import app.analytics.Analytics;
import app.anchor.AnchorResult;
import app.anchor.OverlayManager;
import app.state.GameState;
import app.core.AnchorPrefs;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;
import com.dradelix.eightballpool.billiards.pool.sdk.BBall;
import com.dradelix.eightballpool.billiards.pool.sdk.TitanScene;
import com.dradelix.eightballpool.billiards.pool.sdk.events.BallsInfoEvent;
import com.dradelix.eightballpool.billiards.pool.sdk.events.BlackFrameEvent;

/**
 * game detector
 */
public class SceneDetector {
    /**
     * Set by setOwner. processFrame casts it to BBallGame once a black frame is found.
     */
    public GameComponent owner;

    public OverlayManager screenHelper;
    public TitanScene scene;
    /**
     * Once true it stays true for this detector's lifetime, so black-frame detection is skipped
     * and every later frame goes straight to line processing.
     */
    public boolean blackFrameFound = false;
    public BlackFrameEvent lastBlackFrame;

    public GameComponent component;

    /**
     * Writes into the OverlayManager singleton, so a later detector overwrites the same context,
     * size and window manager.
     */
    public SceneDetector() {
        screenHelper = OverlayManager.getInstance();
        scene = new TitanScene();
        // bind the overlay helper to the application context and display
        Context context = screenHelper.context = AssistantApplication.instance;
        screenHelper.screenWidth = AnchorPrefs.getScreenWidth(screenHelper.context);
        screenHelper.screenHeight = AnchorPrefs.getScreenHeight(screenHelper.context);
        screenHelper.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHelper.initialized = true;
    }

    public void processFrame(Bitmap screen, int widthGap) {
        // Until an anchor exists, each frame is used to load or detect one. After that, while
        // detecting is still set, each frame re-detects the anchor and records the result.
        if (!screenHelper.anchorFound) {
            screenHelper.loadOrDetectAnchor(screen);
        } else if (screenHelper.detecting) {
            AnchorResult anchorResult = screenHelper.detectAnchor(screen);
            if (anchorResult != null) {
                String prevAnchor = AnchorPrefs.getString(screenHelper.anchorKey(screenHelper.context));
                // Two stored anchors are kept. An empty or matching primary is written as primary.
                // Otherwise an empty secondary takes the result, and a matching secondary is
                // promoted, with the old primary moved down. Any other result replaces the
                // secondary. Example: with primary A and secondary B, detecting B gives primary B
                // and secondary A, while detecting C gives secondary C.
                if (TextUtils.isEmpty(prevAnchor) || prevAnchor.equalsIgnoreCase(screenHelper.serializeAnchor(anchorResult))) {
                    AnchorPrefs.putString(screenHelper.anchorKey(screenHelper.context), screenHelper.serializeAnchor(anchorResult));
                } else {
                    String secondaryAnchor = AnchorPrefs.getString(screenHelper.secondaryAnchorKey(screenHelper.context));
                    if (TextUtils.isEmpty(secondaryAnchor)) {
                        AnchorPrefs.putString(screenHelper.secondaryAnchorKey(screenHelper.context), screenHelper.serializeAnchor(anchorResult));
                    } else {
                        if (secondaryAnchor.equalsIgnoreCase(screenHelper.serializeAnchor(anchorResult))) {
                            AnchorPrefs.putString(screenHelper.anchorKey(screenHelper.context), screenHelper.serializeAnchor(anchorResult));
                            AnchorPrefs.putString(screenHelper.secondaryAnchorKey(screenHelper.context), prevAnchor);
                        } else {
                            AnchorPrefs.putString(screenHelper.secondaryAnchorKey(screenHelper.context), screenHelper.serializeAnchor(anchorResult));
                        }
                    }
                }
            }
        }
        // The identity comes from the current time in milliseconds and is the key for every BBall
        // call made on this frame.
        String uid = "scene_" + System.currentTimeMillis();
        scene.setIdentity(uid);
        scene.setName(uid);
        scene.setWidth(screen.getWidth());
        scene.setHeight(screen.getHeight());
        // The same TitanScene object is reused for every frame, so each field is overwritten
        // before the scene is enqueued.
        scene.setFormat(TitanScene.FORMAT_RGBA);
        scene.setImageMode(TitanScene.IMAGE_MODE_BITMAP);
        scene.setBitmap(screen);
        scene.setWidthGap(widthGap);

        // The scene must be enqueued before any BBall call that looks it up by identity.
        BBall.enqueueScene(scene);

        if (!blackFrameFound) {
            lastBlackFrame = BBall.detectBlackFrame(scene.getIdentity());
            // Without a frame or its rectangle the scene is released below.
            Rect rect = lastBlackFrame == null ? null : lastBlackFrame.getCoordinate();
            // A rectangle is accepted only if it is non-empty, with left under 200 and top under
            // 10. For example, left 120 and top 0 is accepted, while left 250 is rejected.
            if (rect != null && !rect.isEmpty() && rect.left < 200 && rect.top < 10) {
                blackFrameFound = true;
                ((BBallGame) owner).blackFrameEvent = this.lastBlackFrame;
                Log.e("tag", "------------- black info:" + lastBlackFrame.toString());
            }
        }

        // Until an accepted black frame exists, each frame is released here and nothing else is
        // done.
        if (!blackFrameFound) {
            BBall.releaseScene(scene.getIdentity());
            return;
        }

        // The black frame is removed from the scene before the line is computed.
        BBall.removeBlackFrame(scene.getIdentity());

        BallsInfoEvent event = BBall.lengthenLine(scene.getIdentity());
        // A null event or a negative scene category counts as no result. The trajectory view is
        // then detached if this path had shown it.
        if (event != null && event.getSceneCategory() >= 0) {

            BBallGame ballGame = (BBallGame) owner;
            GameState state = ballGame.gameState;
            //bubble
            if (!state.ignoreChange && !state.trialMode && System.currentTimeMillis() - ballGame.lastBubbleTime > 3 * 60 * 1000) {
                ballGame.lastBubbleTime = System.currentTimeMillis();

                if ((ballGame.menuPanel == null || !ballGame.menuPanel.isShown())
                        && !ballGame.ballIntroBubble.isShown()
                        && !ballGame.gameState.isPaused()) {
                    Analytics.logEvent("float_bubble_show", null);

                    ballGame.floatBall.setMoveEnable(false);
                    ballGame.ballIntroBubble.showText(AssistantApplication.instance.getString(R.string.ball_intro));
                }
            }

            // line
            GameState gameState = ballGame.gameState;
            // The line is drawn only in ignoreChange or trial mode with the "ball_open_state"
            // preference true. compareAndSet attaches the view only on the first such frame.
            if ((gameState.ignoreChange || gameState.trialMode) && AnchorPrefs.getBoolean("ball_open_state")) {
                if (ballGame.reflectionViewShown.compareAndSet(false, true)) {
                    ballGame.reflectionView.show();
                }
                ballGame.reflectionView.update(event, ballGame.blackFrameEvent);
            }
        } else {
            BBallGame ballGame = (BBallGame) owner;
            // Detaches only on the change from shown to hidden, so frames with no result in a row
            // do not detach twice.
            if (ballGame.reflectionViewShown.compareAndSet(true, false)) {
                ballGame.reflectionView.detach();
            }
        }

        // The success path releases the scene too, so every enqueued scene is released once.
        BBall.releaseScene(scene.getIdentity());
    }

    /**
     * A null game fails the instanceof test and leaves owner unchanged, while component is set in
     * every case, to null in that one.
     */
    public void setOwner(GameComponent game) {
        if (game instanceof GameComponent) {
            owner = game;
        }
        component = game;
    }

}
