/*
 * The launcher screen. The start button asks for permissions; once they are granted it may begin a
 * trial and it starts GameService. The VIP button opens the vertical intro and is hidden while the
 * stored paid flag is set. As a PayCallback only onPaySuccess acts, turning a store-confirmed
 * purchase into the app's paid flag, feature gate and stored flag. loadPayInfo creates the
 * PayHelper that onDestroy releases.
 */
package com.dradelix.eightballpool.billiards.pool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.List;

import app.core.AnchorPrefs;
import app.core.pay.PayCallback;
import app.pay.PayHelper;
import app.permission.PermissionManager;
import app.state.GameState;
import app.ui.EmptyCallback;
import app.ui.ImmersiveActivity;
import app.ui.MainVipPresenter;
import app.ui.StoreLinkClickListener;
import billing.client.SkuDetails;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;
import com.dradelix.eightballpool.billiards.pool.service.GameService;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MainActivity extends ImmersiveActivity implements PermissionManager.PermissionCallback, PayCallback {

    public View vipButton;
    public PayHelper payHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        enterImmersiveMode();

        findViewById(R.id.start_btn).setOnClickListener(v -> PermissionManager.getInstance().requestPermission(this));
        vipButton = findViewById(R.id.vip_btn);
        vipButton.setOnClickListener(v -> startActivity(new Intent(this, VerticalVipIntroActivity.class)));

        new MainVipPresenter(this).checkVipIntro();
    }

    /** Back from a VIP intro: what was bought there shows at once. */
    @Override
    public void onResume() {
        super.onResume();
        refreshPayViews();
    }

    public static boolean isActivityPaid(Activity activity) {
        // Reads the stored "p_s", not AssistantApplication.paid, so the button follows whatever
        // save() last wrote.
        return AnchorPrefs.getBoolean("p_s");
    }

    /** Re-checks the purchase with the store: paid again only when the store owns the product. */
    public void loadPayInfo() {
        AssistantApplication app = AssistantApplication.instance;
        // Paid state and features are cleared first, so only an OK from the store, through
        // onPaySuccess, turns them back on. The stored flag is left alone, so the VIP button keeps
        // its last saved state until then.
        app.paid = false;
        app.setEnabled(false);
        payHelper = new PayHelper(this);
        payHelper.callback = this;
        // callback must already be set here, because start can report a failed connection right
        // away.
        payHelper.start();
    }

    public void refreshPayViews() {
        vipButton.setVisibility(isActivityPaid(this) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onGranted() {
        AssistantApplication app = AssistantApplication.instance;
        GameState state = app.getState();
        // A trial begins only when timeValid is 1 and the user has not paid. The trial_start
        // request is not waited on, and the service starts either way.
        if (state.timeValid == 1 && !app.paid) {
            state.setTrialMode(true);
            new OkHttpClient().newCall(new Request.Builder().url(app.serverUrl("trial_start")).build())
                    .enqueue(new EmptyCallback(this));
        }
        GameService.start(this);
    }

    @Override
    public void onDenied() {
        Log.w("MainActivity", "permission denied, the game service is not started");
    }

    @Override
    public void onBackPressed() {
        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // The positive button goes to StoreLinkClickListener with the store web address and the
        // package name. Cancel only closes the dialog, so Back never finishes this activity here.
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_tip)
                .setPositiveButton(android.R.string.ok, new StoreLinkClickListener(this, url, getPackageName()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onPaySuccess() {
        AssistantApplication app = AssistantApplication.instance;
        app.paid = true;
        app.setEnabled(true);
        // save() must run before refreshPayViews, which reads the stored flag rather than
        // app.paid; in the other order the VIP button would stay visible.
        app.save();
        refreshPayViews();
    }

    // The main screen buys nothing: of the store's answers only an owned purchase matters here.
    @Override
    public void onSkusLoaded(List<SkuDetails> skuList) {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void onPayFailed() {
    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public void onDestroy() {
        // payHelper exists only after loadPayInfo, so a screen that never checked the store has
        // nothing to release.
        if (payHelper != null) {
            payHelper.release();
        }
        super.onDestroy();
    }
}
