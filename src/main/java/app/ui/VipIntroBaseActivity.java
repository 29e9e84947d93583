/*
 * Shared logic for VIP intro screens. onCreate builds the view and starts a PayHelper that reports
 * back through the PayCallback methods. On success, the paid state and feature flags are set and
 * saved before the screen closes. Subclasses supply the product type and the UI refresh run on
 * close. Back press and the view's action both save, release the helper, then refresh.
 */
package app.ui;

import android.os.Bundle;

import app.core.AnchorPrefs;
import app.core.pay.PayCallback;
import app.pay.PayHelper;

import billing.client.SkuDetails;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;
import com.dradelix.eightballpool.billiards.pool.view.VIPIntroView;

import java.util.List;

/**
 * Base class for VIP intro screens.
 * Handles the pay callbacks, cancel/success feedback,
 * and delegates UI updates to the subclass via refreshVipState().
 */
public abstract class VipIntroBaseActivity extends ImmersiveActivity implements PayCallback {

    public VIPIntroView introView;
    public PayHelper payPresenter;
    public SkuDetails product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags are applied before setContentView, and failures are ignored.
        enterImmersiveMode();
        setContentView(R.layout.activity_vip_intro);
        introView = findViewById(R.id.vip_parent_view);
        introView.setListener(new VipIntroListener(this));
        payPresenter = new PayHelper(this);
        // The callback is set before start() so that results raised by start reach this activity.
        payPresenter.callback = this;
        payPresenter.start();
    }

    @Override public void onSkusLoaded(List<SkuDetails> skuList) {
        // Only the first SKU is used; an empty list throws IndexOutOfBoundsException.
        product = skuList.get(0);
        introView.setPrice(product.getPrice());
    }

    @Override public void cancel() {
        AnchorPrefs.showToast(getString(R.string.pay_cancel));
    }

    @Override public void onPaySuccess() {
        AnchorPrefs.reportPurchase(getProductType());
        AnchorPrefs.showToast(getString(R.string.pay_sec));

        // All state changes are made before save(), so the saved state includes them; closeIntro
        // then runs refreshVipState against the updated flags.
        AssistantApplication.instance.paid = true;
        AnchorPrefs.putBoolean("p_s", true);
        AnchorPrefs.putBoolean("ball_open_state", true);
        AnchorPrefs.putBoolean("ball_reflection_open_state", true);
        AssistantApplication.instance.setEnabled(true);
        AssistantApplication.instance.save();
        closeIntro();
    }

    @Override public void onPayFailed() {
        AnchorPrefs.showToast(getString(R.string.pay_fail));
    }

    @Override public void onNetworkError() {
        AnchorPrefs.showToast(getString(R.string.pay_network_error));
    }

    /** Event name of the buy tap. */
    public String getEventName() {
        // Example: a product type of 2 gives "vip_buy_click_2".
        return "vip_buy_click_" + getProductType();
    }

    /** Subclasses return the purchase type constant passed to reportPurchase(). */
    public abstract int getProductType();

    /** Subclasses should re-apply any state changes to the UI when the intro closes. */
    public abstract void refreshVipState();

    @Override
    public void onBackPressed() {
        // Saves and releases before refreshVipState, and leaves dispatch to the back dispatcher
        // last, after this screen's state is settled.
        AssistantApplication.instance.save();
        payPresenter.release();
        refreshVipState();
        getOnBackPressedDispatcher().onBackPressed();
    }

    public void closeIntro() {
        refreshVipState();
        finish();
        // Zero animations make the close happen without a transition.
        overridePendingTransition(0, 0);
    }
}
