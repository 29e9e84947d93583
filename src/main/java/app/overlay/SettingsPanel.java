/*
 * Shows a full-screen, centred overlay with an aim switch and a reflection switch, which mirror
 * the "ball_open_state" and "ball_reflection_open_state" preferences, plus a pay section that
 * depends on a free-trial A/B variant. Turning aim on needs ignoreChange or trialMode on the
 * shared GameState, and it sets both flags. Turning reflection on needs ignoreChange alone. When a
 * switch is refused, it is flipped back, the panel is detached, the state is paused and a VIP
 * intro screen opens. The close button logs an event and detaches the panel.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.analytics.Analytics;
import app.core.AnchorPrefs;
import app.state.GameState;
import app.trial.FreeTrialAbTest;

import device.util.ApiLevel;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;
import com.dradelix.eightballpool.billiards.pool.activity.HorizontalPayActivity;
import com.dradelix.eightballpool.billiards.pool.activity.HorizontalVipIntroActivity;

public class SettingsPanel extends FloatingWindowView implements CompoundButton.OnCheckedChangeListener {
    public Switch aimSwitch;
    public Switch reflectSwitch;

    public View becomeVipView;
    public TextView payInfoView;
    /**
     * Set again on every updatePayInfo call, from the current A/B variant.
     */
    public boolean isVariantB = false;

    public SettingsPanel(Context context) {
        super(context);
        View view = FrameLayout.inflate(context, R.layout.view_setting, this);
        view.findViewById(R.id.close).setOnClickListener(v -> {
            Analytics.logEvent("float_panel_close", null);
            detach();
        });
        aimSwitch = view.findViewById(R.id.aim_switch);
        // The starting state is set before the listener is attached, so building the panel does
        // not trigger onCheckedChanged.
        if (AnchorPrefs.getBoolean("ball_open_state")) {
            aimSwitch.setChecked(true);
        } else {
            aimSwitch.setChecked(false);
        }
        aimSwitch.setOnCheckedChangeListener(this);

        reflectSwitch = view.findViewById(R.id.reflect_switch);
        if (AnchorPrefs.getBoolean("ball_reflection_open_state")) {
            reflectSwitch.setChecked(true);
        } else {
            reflectSwitch.setChecked(false);
        }
        reflectSwitch.setOnCheckedChangeListener(this);

        becomeVipView = view.findViewById(R.id.become_vip);
        becomeVipView.setOnClickListener(v -> {
            HorizontalPayActivity.launch(getContext());
        });
        payInfoView = findViewById(R.id.pay_info_view);
        updatePayInfo();
    }

    public void syncSwitches() {
        // Each listener is removed around its setChecked, so that matching the UI to the
        // preferences does not log events, write preferences or open the VIP screen.
        aimSwitch.setOnCheckedChangeListener(null);
        if (AnchorPrefs.getBoolean("ball_open_state")) {
            if (!aimSwitch.isChecked()) {
                aimSwitch.setChecked(true);
            }
        } else {
            if (aimSwitch.isChecked()) {
                aimSwitch.setChecked(false);
            }
        }
        aimSwitch.setOnCheckedChangeListener(this);

        reflectSwitch.setOnCheckedChangeListener(null);
        if (AnchorPrefs.getBoolean("ball_reflection_open_state")) {
            if (!reflectSwitch.isChecked()) {
                reflectSwitch.setChecked(true);
            }
        } else {
            if (reflectSwitch.isChecked()) {
                reflectSwitch.setChecked(false);
            }
        }
        reflectSwitch.setOnCheckedChangeListener(this);

        // The pay section is refreshed too, because ignoreChange or the variant may have changed
        // since the panel was last shown.
        updatePayInfo();
    }

    /** Opens the panel with the switches and the pay info brought up to date. */
    public void show() {
        syncSwitches();
        reattach();
    }

    @Override
    public void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.type = ApiLevel.getOverlayWindowType();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
    }

    public final void updatePayInfo() {
        // When ignoreChange is set, the become-VIP view is hidden whatever the variant is; only
        // variant "B" shows it.
        if (!AssistantApplication.instance.getState().ignoreChange) {
            if ("B".equals(FreeTrialAbTest.getInstance().getVariant())) {
                isVariantB = true;
            } else {
                isVariantB = false;
            }

            if (isVariantB) {
                becomeVipView.setVisibility(VISIBLE);
                // The price string fills the placeholder in the resource text; in other variants
                // the pay text is left unchanged.
                payInfoView.setText(String.format(getContext().getString(R.string.privacy_text_b), "US$79.99"));
            } else {
                becomeVipView.setVisibility(GONE);
            }
        } else {
            becomeVipView.setVisibility(GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.aim_switch:
                if (b) {
                    // Enabling aim turns on both preferences; trialMode is enough here, but not
                    // for the reflection switch below.
                    if (AssistantApplication.instance.getState().ignoreChange || AssistantApplication.instance.getState().trialMode) {
                        Analytics.logEvent("auto_aim_open", null);
                        AnchorPrefs.putBoolean("ball_open_state", true);
                        AnchorPrefs.putBoolean("ball_reflection_open_state", true);
                        AssistantApplication.instance.getState().setAssistLineOpen(b);
                    } else {
                        // The switch is flipped back with the listener removed, so this handler
                        // does not run again for the "off" state.
                        aimSwitch.setOnCheckedChangeListener(null);
                        aimSwitch.setChecked(false);
                        aimSwitch.setOnCheckedChangeListener(this);
                        detach();
                        AssistantApplication.instance.getState().pause();
                        HorizontalVipIntroActivity.launch(AssistantApplication.instance);
                    }
                } else {
                    // Turning aim off clears both the aim and the reflection preferences.
                    AnchorPrefs.putBoolean("ball_open_state", b);
                    AnchorPrefs.putBoolean("ball_reflection_open_state", b);
                    Analytics.logEvent("auto_aim_close", null);
                    AssistantApplication.instance.getState().setAssistLineOpen(b);
                }
                break;
            case R.id.reflect_switch:
                if (b) {
                    // Only ignoreChange unlocks reflection; trial mode alone leads to the VIP
                    // screen.
                    if (AssistantApplication.instance.getState().ignoreChange) {
                        AnchorPrefs.putBoolean("ball_reflection_open_state", true);
                        AnchorPrefs.putBoolean("ball_open_state", true);
                        GameState state = AssistantApplication.instance.getState();
                        // Here the field is set directly and observers are notified with the
                        // "assistLineOpenState" key, instead of calling setAssistLineOpen.
                        state.assistLineOpen = true;
                        state.markChanged();
                        state.notifyObservers("assistLineOpenState", null);
                    } else {
                        reflectSwitch.setOnCheckedChangeListener(null);
                        reflectSwitch.setChecked(false);
                        reflectSwitch.setOnCheckedChangeListener(this);
                        detach();
                        AssistantApplication.instance.getState().pause();
                        HorizontalVipIntroActivity.launch(AssistantApplication.instance);
                    }
                } else {
                    // Turning reflection off leaves the aim preference as it is, but still sets
                    // assistLineOpen to false.
                    AnchorPrefs.putBoolean("ball_reflection_open_state", b);
                    GameState state = AssistantApplication.instance.getState();
                    state.assistLineOpen = false;
                    state.markChanged();
                    state.notifyObservers("assistLineOpenState", null);
                }
                break;
        }
    }
}
