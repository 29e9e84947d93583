/*
 * Shared set-up for the Robolectric tests. reset() clears static state left by the previous test,
 * and offerStore() registers BillingStoreStandIn so the app's bind reaches it. settle() and
 * awaitStartTimeCheck() make a test wait until main-thread and background work has finished before
 * it asserts.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

import app.anchor.OverlayManager;
import app.logic.GameLogicCenter;
import app.permission.IntentHolder;
import app.permission.PermissionManager;
import app.trial.FreeTrialAbTest;
import app.trial.RemoteConfigHelper;
import billing.client.BillingClientImpl;
import billing.store.BillingStoreStandIn;
import device.util.DeviceInfo;
import device.util.WindowHelper;
import ui.overlay.OverlayRenderer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** What each test needs from the host: fresh singletons and the store's billing service. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The app's singletons outlive one Robolectric application: start each test without them. */
    public static void reset() {
        OverlayManager.instance = null;
        GameLogicCenter.sShareInstance = null;
        PermissionManager.instance = null;
        FreeTrialAbTest.instance = null;
        RemoteConfigHelper.instance = null;
        // Cleared by reflection, which sets the static field whatever its access.
        ReflectionHelpers.setStaticField(c.d.b.c_2.class, "instance", null);
        WindowHelper.instance = null;
        IntentHolder.INSTANCE.intent = null;
        // Plain statics go back to a starting value rather than null. The manufacturer returns to
        // what the host reports, so a value one test set cannot carry into the next.
        OverlayRenderer.size = 2;
        DeviceInfo.manufacturer = android.os.Build.MANUFACTURER;
    }

    /** Offers the store's billing service the way the host does, and returns it. */
    public static BillingStoreStandIn offerStore() {
        BillingStoreStandIn store = new BillingStoreStandIn();
        // The client's bind intent must match this one on both action and package, or it will not
        // be handed this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingClientImpl.BIND_ACTION).setPackage(BillingClientImpl.STORE_PACKAGE),
                new ComponentName("billing.store", "billing.store.BillingStoreStandIn"), store);
        return store;
    }

    /** Runs the main looper and a background executor until both are quiet. */
    public static void settle(ExecutorService executor) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        if (executor != null && !executor.isShutdown()) {
            // An empty task used as a barrier: with a single-thread executor, get() returns only
            // after everything queued earlier has run. The second idle then runs whatever that
            // work posted back to the main thread. A shut-down executor is skipped, because submit
            // would reject the task.
            executor.submit(() -> null).get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the start's time request (no server answers here) so it cannot race a test. */
    public static void awaitStartTimeCheck() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s in all, before failing.
        for (int i = 0; i < 100; i++) {
            if (ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("server_time_result"))) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the time request did not end");
    }
}
