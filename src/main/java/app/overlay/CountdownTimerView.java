/*
 * Counts down and writes the remaining time into owner.freeTimeView; on expiry it stores false for
 * ball_open_state and ball_reflection_open_state, turns off trial mode and the assist line, and
 * clears owner.timerStarted.
 */
package app.overlay;

import app.core.AnchorPrefs;

import android.os.CountDownTimer;

public class CountdownTimerView extends CountDownTimer {

    public final FloatingBall owner;

    public CountdownTimerView(FloatingBall floatingBall, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        owner = floatingBall;
    }

    @Override
    public void onFinish() {
        AnchorPrefs.putBoolean("ball_open_state", false);
        AnchorPrefs.putBoolean("ball_reflection_open_state", false);
        owner.appState.setTrialMode(false);
        owner.appState.setAssistLineOpen(false);
        owner.timerStarted = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: 125400 ms gives 125 s, then m 2 and s 5, shown as 2:05 with a zero padding
        // seconds under ten.
        long s = millisUntilFinished / 1000;
        long m = s / 60;
        s = s % 60;

        if (s < 10) {
            owner.freeTimeView.setText(m + ":0" + s);
        } else {
            owner.freeTimeView.setText(m + ":" + s);
        }
    }
}
