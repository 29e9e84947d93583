/*
 * Follows the path from MainActivity's start button through the screen-capture and overlay
 * permission screens to GameService starting. It also covers the refusals and which
 * overlay-settings screen each device gets. answer opens each activity the app started, using its
 * own intent, and feeds it the result for the request it made, so the permission steps play out in
 * order.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;
import com.dradelix.eightballpool.billiards.pool.activity.MainActivity;
import com.dradelix.eightballpool.billiards.pool.permission.activity.OverlayAnimationActivity;
import com.dradelix.eightballpool.billiards.pool.permission.activity.RequestCaptureActivity;
import com.dradelix.eightballpool.billiards.pool.permission.activity.RequestOverlayActivity;
import com.dradelix.eightballpool.billiards.pool.service.GameService;
import com.dradelix.eightballpool.billiards.pool.view.PermissionBottomAnimView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.core.AnchorPrefs;
import app.permission.IntentHolder;
import app.permission.PermissionManager;
import device.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    private AssistantApplication app;
    private MainActivity main;

    @Before
    public void setUp() {
        // The hand's pulse repeats for as long as the hint shows: one frame each time the clock moves.
        ShadowChoreographer.setPaused(true);
        // The reset comes before MainActivity is built, so the activity is created against fresh
        // prefs and state.
        TestSupport.reset();
        app = AssistantApplication.instance;
        AnchorPrefs.putBoolean("has_show_vip_intro", true);
        TestSupport.offerStore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** Opens the activity the app asked for last and answers its request for a result. */
    private <T extends Activity> T answer(Class<T> type, int resultCode, Intent data) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        // The permission screen asks for a result as soon as it is set up; receiveResult delivers
        // the given code and data to that exact request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return activity;
    }

    @Test
    public void startButtonLeadsThroughBothPermissionsToTheGameServiceAndBeginsTheTrial() throws Exception {
        TestSupport.awaitStartTimeCheck();
        // Forces the time check to allow a trial, so reaching the game service also begins the
        // trial.
        app.getState().timeValid = 1;
        // A local HTTP server on localhost:8700 records each request path and answers 204 with no
        // body; the test expects the trial start to be reported there as /trial_start.
        HttpServer timeServer = HttpServer.create(new InetSocketAddress("localhost", 8700), 0);
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        timeServer.createContext("/", exchange -> {
            reports.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        timeServer.start();

        main.findViewById(R.id.start_btn).performClick();
        // Granting capture leaves its result intent in IntentHolder.
        answer(RequestCaptureActivity.class, Activity.RESULT_OK, new Intent("capture"));
        assertNotNull(IntentHolder.INSTANCE.getIntent());

        // Flipped before answering, so the check that follows the result finds overlays allowed.
        ShadowSettings.setCanDrawOverlays(true);
        answer(RequestOverlayActivity.class, Activity.RESULT_OK, null);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GameService.class.getName(), service.getComponent().getClassName());
        assertTrue(app.getState().trialMode);
        try {
            // The report can arrive asynchronously, so the test waits up to five seconds for it,
            // and the server is stopped either way.
            assertEquals("/trial_start", reports.poll(5, TimeUnit.SECONDS));
        } finally {
            timeServer.stop(0);
        }
    }

    @Test
    public void refusedCaptureStartsNothing() {
        main.findViewById(R.id.start_btn).performClick();
        answer(RequestCaptureActivity.class, Activity.RESULT_CANCELED, null);

        // A refused capture leaves nothing behind: no stored intent, no listener on
        // PermissionManager and no service.
        assertNull(IntentHolder.INSTANCE.getIntent());
        assertNull(PermissionManager.getInstance().listener);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusedOverlayStartsNothing() {
        // A capture intent is set up front, so the start button goes straight to the overlay step.
        IntentHolder.INSTANCE.intent = new Intent("capture");
        main.findViewById(R.id.start_btn).performClick();
        RequestOverlayActivity overlay = answer(RequestOverlayActivity.class, Activity.RESULT_CANCELED, null);

        assertTrue(overlay.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void vivoOpensItsOwnSettingsThenTheHandHint() {
        DeviceInfo.manufacturer = "vivo";
        IntentHolder.INSTANCE.intent = new Intent("capture");
        main.findViewById(R.id.start_btn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        RequestOverlayActivity overlay = Robolectric.buildActivity(RequestOverlayActivity.class, started).setup().get();

        Intent settings = shadowOf(overlay).getNextStartedActivity();
        assertEquals("com.vivo.permissionmanager/.activity.SoftPermissionDetailActivity",
                settings.getComponent().flattenToShortString());
        // The hand hint follows the vivo settings screen after one second: not at 900 ms, but by
        // 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(overlay).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(OverlayAnimationActivity.class.getName(),
                shadowOf(overlay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherDevicesOpenTheSystemOverlaySettings() {
        IntentHolder.INSTANCE.intent = new Intent("capture");
        main.findViewById(R.id.start_btn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        RequestOverlayActivity overlay = Robolectric.buildActivity(RequestOverlayActivity.class, started).setup().get();

        // Other devices start the system overlay settings page for a result, scoped to this app by
        // a package: URI.
        Intent settings = shadowOf(overlay).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void handHintPulsesAfterSlidingInWithTheHandOnScreen() {
        // Built without an intent, on the 360 by 640 dp screen configured for this test, so the
        // hand's on-screen bounds can be checked.
        OverlayAnimationActivity hint = Robolectric.buildActivity(OverlayAnimationActivity.class).setup().get();
        PermissionBottomAnimView view = hint.findViewById(R.id.permission_bottom_anim);
        // 100 ms in, the view is still sliding in and its pulse animator does not exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(view.animatorSet);

        // Ten 100 ms steps, each also moving the paused choreographer one frame, let the slide
        // finish at translationY 0 and the pulse start.
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0f, view.getTranslationY(), 0f);
        assertNotNull(view.animatorSet);
        assertTrue(view.animatorSet.isStarted());

        int[] at = new int[2];
        view.handView.getLocationOnScreen(at);
        assertEquals(AnchorPrefs.dp(app, 48), view.handView.getWidth());
        // The 48 dp hand must lie wholly inside the 360 dp screen width.
        assertTrue(at[0] >= 0 && at[0] + view.handView.getWidth() <= AnchorPrefs.dp(app, 360));
    }
}
