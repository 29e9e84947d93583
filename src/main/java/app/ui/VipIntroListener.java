/*
 * Runs when the intro view fires its action. It saves app state and releases the pay helper, then
 * closes through closeIntro, so it matches the back press but skips the back dispatcher.
 */
package app.ui;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.view.VIPIntroView;

/** Handles the VIPIntroView action: saves the app state, releases the pay helper and closes the intro. */
public class VipIntroListener implements VIPIntroView.VipActionListener {

    public final VipIntroBaseActivity activity;

    public VipIntroListener(VipIntroBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Release comes before closeIntro, so the helper is freed even though the activity finishes
     * afterwards.
     */
    @Override public void onAction() {
        AssistantApplication.instance.save();
        activity.payPresenter.release();
        activity.closeIntro();
    }
}
