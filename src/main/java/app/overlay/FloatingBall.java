/*
 * Shows a small overlay ball that the user can drag only up and down, and remembers where it was
 * left. The constructor inflates the layout, caches the touch slop and the screen height, then
 * calls updateView. In trial mode updateView shows a trial badge and starts a five-minute
 * countdown; otherwise it shows a ball image chosen by the "ball_open_state" preference.
 * initLayoutParams restores the saved vertical position, dispatchTouchEvent moves the window
 * during a drag and saves the position on release, and resetTimer cancels the countdown before
 * refreshing the view.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AnchorPrefs;
import app.state.GameState;

import device.util.ApiLevel;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;

public class FloatingBall extends FloatingWindowView {
    /**
     * Absolute vertical distance from the press point; it is compared with touchSlop to decide
     * when a press turns into a drag.
     */
    public float moveDistance;
    public float touchSlop;
    public boolean isDragging;
    public int screenHeight;
    /**
     * Raw Y of the previous event, so deltaY holds only the movement since that event.
     */
    public float lastY;
    public float deltaY;
    public boolean moveEnabled = true;
    public ImageView ballIcon;

    public LinearLayout trialBottomView;
    public TextView freeTimeView;
    /**
     * Replaced each time updateView starts a countdown; timerStarted keeps a second countdown from
     * starting while one is running.
     */
    public CountDownTimer timer;
    public boolean timerStarted = false;
    public GameState appState = AssistantApplication.instance.getState();

    public float downY;

    public FloatingBall(Context context) {
        super(context);
        View contentView = FrameLayout.inflate(context, R.layout.view_floating_ball, this);
        ballIcon = contentView.findViewById(R.id.floating_ball_iv);
        trialBottomView = contentView.findViewById(R.id.trial_bottom_view);
        freeTimeView = contentView.findViewById(R.id.free_time_view);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Scaled for screen density, in pixels.
        touchSlop = vc.getScaledTouchSlop();
        screenHeight = AnchorPrefs.getScreenHeight(getContext());
        // Must run after the three views are looked up, because updateView uses all of them.
        updateView();
    }

    @Override
    public void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.type = ApiLevel.getOverlayWindowType();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        // saved as "<x ratio>_<y ratio>" of the screen size
        String locStr = AnchorPrefs.getString("ball_location");
        // With no usable saved value the ball starts two thirds of the way down; a 2400 px screen
        // gives y = 1600, because the multiplication happens before the integer division.
        if (TextUtils.isEmpty(locStr) || !locStr.contains("_")) {
            layoutParams.y = AnchorPrefs.getScreenHeight(getContext()) * 2 / 3;
        } else {
            String[] screenRatio = locStr.split("_");
            // Only the Y ratio is applied, so x keeps its default and the right gravity keeps the
            // ball on the right edge; for example "0.0_0.25" on a 2400 px screen gives y = 600.
            layoutParams.y = (int) (Float.parseFloat(screenRatio[1]) * AnchorPrefs.getScreenHeight(getContext()));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With movement off, events go straight to the children, so nothing is dragged or saved.
        if (!moveEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every press starts as a possible tap; a finger that stays within the slop never
                // moves the window.
                isDragging = false;
                downY = ev.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY and lastY are updated even before a drag starts, so when the drag begins
                // the window moves by the last step only, not by the whole slop distance.
                deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();

                if (!isDragging) {
                    moveDistance = Math.abs(ev.getRawY() - downY);
                    // With a slop of 24 px, a 10 px movement still counts as a tap and a 30 px
                    // movement starts the drag.
                    if (moveDistance > touchSlop && !isDragging) {
                        isDragging = true;
                    }
                }
                if (isDragging) {
                    // The compound assignment truncates the float delta into the int y.
                    layoutParams.y += deltaY;
                    if (layoutParams.y < 0) {
                        layoutParams.y = 0;
                    }
                    // Clamps so the whole ball stays on screen; with screenHeight 2400 and a 150
                    // px view, y stops at 2250.
                    if (layoutParams.y > (screenHeight - getHeight())) {
                        layoutParams.y = screenHeight - getHeight();
                    }
                    updateParams();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Runs on every release, taps included, and stores both coordinates as fractions
                // of the screen size; y 600 on a 2400 px screen is stored as 0.25.
                AnchorPrefs.putString("ball_location", (float) layoutParams.x / AnchorPrefs.getScreenWidth(getContext()) +
                        "_" + (float) layoutParams.y / AnchorPrefs.getScreenHeight(getContext()));
                break;
        }

        // Events are always passed on, so child views still receive the touch.
        return super.dispatchTouchEvent(ev);
    }

    public void resetTimer() {
        // The flag is only cleared when a timer exists, so that updateView can start a fresh
        // countdown in trial mode.
        if (timer != null) {
            timerStarted = false;
            timer.cancel();
        }
        updateView();
    }

    public void updateView() {
        if (appState.trialMode) {
            ballIcon.setImageResource(R.drawable.ball_icon);
            trialBottomView.setVisibility(VISIBLE);
            if (!timerStarted) {
                timerStarted = true;
                // 5 * 60 * 1000 = 300000 ms in total, ticking every 1000 ms; the view is given
                // this ball.
                timer = new CountdownTimerView(this, 5 * 60 * 1000, 1000);
                timer.start();
            }
        } else {
            // Clears the foreground image so that only the background drawable shows; the "_p"
            // image is used when the saved aim flag is on.
            ballIcon.setImageDrawable(null);
            if (AnchorPrefs.getBoolean("ball_open_state", false)) {
                ballIcon.setBackgroundResource(R.drawable.img_floating_ball_p);
            } else {
                ballIcon.setBackgroundResource(R.drawable.img_floating_ball);
            }
            trialBottomView.setVisibility(GONE);
        }
    }

    public void setMoveEnable(boolean enable) {
        moveEnabled = enable;
    }

}
