/*
 * On each checkVipIntro call two independent checks run, and both may act in the same call. The
 * intro screen opens only once, because its flag is stored before the launch.
 */
package app.ui;

import app.core.AnchorPrefs;

import android.content.Intent;

import app.core.pay.MainVipListener;

import com.dradelix.eightballpool.billiards.pool.activity.MainActivity;
import com.dradelix.eightballpool.billiards.pool.activity.VerticalVipIntroActivity;

/**
 * MainVipPresenter — checks the VIP-intro state and the paid flag.
 *
 * <p><b>checkVipIntro()</b>:
 * <ol>
 *   <li>If the "has_show_vip_intro" flag is not set, set it and launch VerticalVipIntroActivity.</li>
 *   <li>If {@link MainActivity#isActivityPaid} is true, reload pay info,
 *       reset "p_s", refresh UI pay states, and disable both ball features.</li>
 * </ol>
 */
public class MainVipPresenter implements MainVipListener {

    public final MainActivity activity;

    public MainVipPresenter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void checkVipIntro() {
        // The flag is written before startActivity, so a later call skips the launch even if the
        // intro was never completed.
        if (!AnchorPrefs.getBoolean("has_show_vip_intro")) {
            AnchorPrefs.putBoolean("has_show_vip_intro", true);
            activity.startActivity(new Intent(activity, VerticalVipIntroActivity.class));
        }

        // In this branch pay info is reloaded first, then "p_s" is cleared before refreshPayViews
        // runs, and both ball flags end up false.
        if (MainActivity.isActivityPaid(activity)) {
            activity.loadPayInfo();
            AnchorPrefs.putBoolean("p_s", false);
            activity.refreshPayViews();
            AnchorPrefs.putBoolean("ball_open_state", false);
            AnchorPrefs.putBoolean("ball_reflection_open_state", false);
        }
    }
}
