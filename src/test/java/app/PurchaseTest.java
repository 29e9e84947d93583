/*
 * Tests the VIP purchase flow against BillingStoreStandIn: the price on the intro screens,
 * cancelled, failing and successful buys, closing the intro, and the billing client's timeout,
 * error mapping and receiver handling. setUp resets shared state, pins random_seed and offers the
 * store. open builds an intro activity and settles its billing client's executor, so the product
 * query has come back before a test clicks or asserts.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;
import com.dradelix.eightballpool.billiards.pool.activity.HorizontalVipIntroActivity;
import com.dradelix.eightballpool.billiards.pool.activity.MainActivity;
import com.dradelix.eightballpool.billiards.pool.activity.VerticalVipIntroActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.core.AnchorPrefs;
import app.pay.PayHelper;
import app.pay.PurchaseAcknowledgeListener;
import billing.client.AcknowledgePurchaseParams;
import billing.client.BillingBroadcastManager;
import billing.client.BillingClientImpl;
import billing.client.BillingResult;
import billing.client.BillingResults;
import billing.store.BillingStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private AssistantApplication app;
    private BillingStoreStandIn store;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = AssistantApplication.instance;
        // Pinned so the price text comes out as the privacy_text_b variant the tests expect.
        AnchorPrefs.putString("random_seed", "B");
        store = TestSupport.offerStore();
    }

    private <T extends android.app.Activity> T open(Class<T> type) throws Exception {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Both intro activities extend VipIntroBaseActivity, which holds payPresenter.
        TestSupport.settle(((app.ui.VipIntroBaseActivity) activity).payPresenter.client.executor);
        return activity;
    }

    @Test
    public void introShowsTheCataloguePriceInTheVariantText() throws Exception {
        VerticalVipIntroActivity intro = open(VerticalVipIntroActivity.class);
        TextView price = intro.findViewById(R.id.price_info);
        assertEquals(intro.getString(R.string.privacy_text_b, "US$79.99"), price.getText().toString());
    }

    @Test
    public void unpaidBuyIsCancelled() throws Exception {
        VerticalVipIntroActivity intro = open(VerticalVipIntroActivity.class);
        // The store has not been marked paid, so the buy ends cancelled: a pay_cancel toast, no
        // paid flags, and the intro stays open.
        intro.findViewById(R.id.try_btn).performClick();
        TestSupport.settle(intro.payPresenter.client.executor);

        assertEquals(intro.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(app.paid);
        assertFalse(AnchorPrefs.getBoolean("p_s"));
        assertFalse(intro.isFinishing());
    }

    @Test
    public void introWithoutTheStoreReportsANetworkError() throws Exception {
        // With the bind for the store's action and package answered by no service, connecting
        // fails and the intro shows a network error.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new android.content.Intent(BillingClientImpl.BIND_ACTION).setPackage(BillingClientImpl.STORE_PACKAGE), null, null);
        VerticalVipIntroActivity intro = open(VerticalVipIntroActivity.class);
        assertEquals(intro.getString(R.string.pay_network_error), ShadowToast.getTextOfLatestToast());

        // With no product loaded, buying leaves product null and shows a second toast, two in all.
        intro.findViewById(R.id.try_btn).performClick();
        assertNull(intro.product);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void paidBuyOpensTheFeaturesAcknowledgesAndCloses() throws Exception {
        VerticalVipIntroActivity intro = open(VerticalVipIntroActivity.class);
        // Marked paid only after the intro has loaded, so just the buy sees the paid store.
        store.setPaidForTest(true);
        intro.findViewById(R.id.try_btn).performClick();
        TestSupport.settle(intro.payPresenter.client.executor);

        assertEquals(intro.getString(R.string.pay_sec), ShadowToast.getTextOfLatestToast());
        assertTrue(app.paid);
        assertTrue(AnchorPrefs.getBoolean("p_s"));
        assertTrue(AnchorPrefs.getBoolean("ball_open_state"));
        assertTrue(AnchorPrefs.getBoolean("ball_reflection_open_state"));
        assertTrue(app.getState().ignoreChange);
        // Asks the store for its purchases at API version 9 and checks that the first entry's JSON
        // now carries acknowledged true.
        assertTrue(store.getPurchases(9, app.getPackageName(), "inapp")
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0).contains("\"acknowledged\":true"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void closeSavesReleasesAndResumesTheGame() throws Exception {
        // Paused first, so the test can see closing the intro resume the game; closing also shuts
        // the billing executor down.
        app.getState().pause();
        HorizontalVipIntroActivity intro = open(HorizontalVipIntroActivity.class);
        intro.findViewById(R.id.close).performClick();

        assertTrue(intro.payPresenter.client.executor.isShutdown());
        assertFalse(app.getState().isPaused());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void skuQueryTimesOut() {
        // A client built by hand with its service set directly, so no binding happens; this
        // store's SKU query sleeps 60 s, far past the timeout.
        BillingClientImpl client = new BillingClientImpl(app, (result, purchases) -> { });
        client.service = new BillingStoreStandIn() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                try {
                    Thread.sleep(60_000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.getSkuDetails(apiVersion, packageName, type, skus);
            }
        };
        BillingResult[] heard = new BillingResult[1];
        // Seeded with an empty list, so assertNull below proves the callback was handed null.
        List<?>[] list = {Collections.emptyList()};
        client.querySkuDetailsAsync("inapp", Collections.singletonList(PayHelper.VIP_PRODUCT_ID), (result, skus) -> {
            heard[0] = result;
            list[0] = skus;
        });
        // The timeout runs on the main looper's clock: nothing is heard at 29 s, and by 31 s the
        // listener gets SERVICE_TIMEOUT with null SKUs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(heard[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BillingResults.SERVICE_TIMEOUT, heard[0]);
        assertNull(list[0]);
    }

    @Test
    public void failedAcknowledgeReportsDisconnected() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        PayHelper payHelper = new PayHelper(main);
        BillingClientImpl client = new BillingClientImpl(app, payHelper);
        // A store whose acknowledge call throws; the client reports that to the listener as
        // SERVICE_DISCONNECTED.
        client.service = new BillingStoreStandIn() {
            @Override
            public Bundle acknowledgePurchaseExtraParams(int apiVersion, String packageName, String token, Bundle extra) {
                throw new IllegalStateException("store gone");
            }
        };
        BillingResult[] heard = new BillingResult[1];
        client.acknowledgePurchase(new AcknowledgePurchaseParams("token"), new PurchaseAcknowledgeListener(payHelper) {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                heard[0] = billingResult;
            }
        });
        // The acknowledge runs on the client's executor, so it is settled before the result is
        // read.
        TestSupport.settle(client.executor);
        assertEquals(BillingResults.SERVICE_DISCONNECTED, heard[0]);
    }

    @Test
    public void unregisteringTwiceOnlyWarns() {
        BillingBroadcastManager manager = new BillingBroadcastManager(app, (result, purchases) -> { });
        // Registered once and unregistered twice: the second unregister must only log a warning,
        // not throw, and the receiver ends up unregistered.
        manager.register();
        manager.unregister();
        manager.unregister();

        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver == manager.receiver));
        assertTrue(ShadowLog.getLogsForTag("BillingBroadcastManager").stream()
                .anyMatch(l -> l.msg.equals("Receiver is not registered.")));
    }
}
