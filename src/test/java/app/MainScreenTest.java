/*
 * Exercises MainActivity and what it drives: the one-time VIP intro, matching the stored paid flag
 * to what the billing store owns, the leave dialog, store links, and the server time check that
 * decides whether a trial may begin. Tests that reach the store call offerStore first. They hand
 * the billing client's executor to settle before asserting, so the asynchronous store work has
 * finished. Time replies go straight into ServerTimeCallback as JSON bodies encrypted with the
 * server_key resource.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;
import com.dradelix.eightballpool.billiards.pool.activity.MainActivity;
import com.dradelix.eightballpool.billiards.pool.activity.VerticalVipIntroActivity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.core.AnchorPrefs;
import app.core.ServerTimeCallback;
import app.ui.StoreLinkClickListener;
import billing.store.BillingStoreStandIn;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AssistantApplication app;

    @Before
    public void setUp() {
        // Runs before every test so prefs and app state from an earlier test cannot leak in; the
        // application is read only after the reset.
        TestSupport.reset();
        app = AssistantApplication.instance;
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void vipIntroOpensOnTheFirstLaunchOnlyAndWhatIsBoughtThereShowsOnReturn() throws Exception {
        BillingStoreStandIn store = TestSupport.offerStore();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first setup, with has_show_vip_intro unset, starts the vertical intro; a second
        // MainActivity built afterwards starts nothing.
        Intent intro = nextActivity();
        assertEquals(VerticalVipIntroActivity.class.getName(), intro.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextActivity());

        // Pausing before the purchase and resuming after it lets MainActivity pick up the paid
        // state and hide vipButton.
        main.pause();
        store.setPaidForTest(true);
        // The intro is built from the exact intent MainActivity started; the first settle lets the
        // product query finish, and the second lets the paid purchase come back.
        VerticalVipIntroActivity vip = Robolectric.buildActivity(VerticalVipIntroActivity.class, intro).setup().get();
        TestSupport.settle(vip.payPresenter.client.executor);
        vip.findViewById(R.id.try_btn).performClick();
        TestSupport.settle(vip.payPresenter.client.executor);
        main.resume();
        assertEquals(View.GONE, main.get().vipButton.getVisibility());
    }

    @Test
    public void storedPaidFlagIsClearedWhenTheStoreOwnsNothing() throws Exception {
        // has_show_vip_intro is set so no intro starts; the three feature flags start true so the
        // test can watch the empty store turn each one off.
        AnchorPrefs.putBoolean("has_show_vip_intro", true);
        AnchorPrefs.putBoolean("p_s", true);
        AnchorPrefs.putBoolean("ball_open_state", true);
        AnchorPrefs.putBoolean("ball_reflection_open_state", true);
        TestSupport.offerStore();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle(main.payHelper.client.executor);

        assertFalse(AnchorPrefs.getBoolean("p_s"));
        assertFalse(AnchorPrefs.getBoolean("ball_open_state"));
        assertFalse(AnchorPrefs.getBoolean("ball_reflection_open_state"));
        assertFalse(app.getState().ignoreChange);
        assertEquals(View.VISIBLE, main.vipButton.getVisibility());
    }

    @Test
    public void storedPaidFlagIsRestoredWhenTheStoreOwnsTheProduct() throws Exception {
        // Same start as above, but the store owns the product, so p_s stays true and the VIP
        // button hides.
        AnchorPrefs.putBoolean("has_show_vip_intro", true);
        AnchorPrefs.putBoolean("p_s", true);
        BillingStoreStandIn store = TestSupport.offerStore();
        store.setPaidForTest(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle(main.payHelper.client.executor);

        assertTrue(AnchorPrefs.getBoolean("p_s"));
        assertTrue(app.paid);
        assertTrue(app.getState().ignoreChange);
        assertEquals(View.GONE, main.vipButton.getVisibility());
    }

    @Test
    public void backOffersTheStorePageAndFinishes() {
        AnchorPrefs.putBoolean("has_show_vip_intro", true);
        TestSupport.offerStore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onBackPressed();
        // The back press shows a dialog whose positive button leads to the store page; idling the
        // main looper runs whatever the click left queued before the started activity is read.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void storeLinkOpensAnyOtherUrlAsAPage() {
        AnchorPrefs.putBoolean("has_show_vip_intro", true);
        TestSupport.offerStore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        new StoreLinkClickListener(main, "https://example.org/pool", main.getPackageName()).onClick(null, 0);

        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.org/pool", page.getDataString());
        assertTrue(main.isFinishing());
    }

    private int timeValidAfter(ServerTimeCallback callback, byte[] body) throws Exception {
        // -1 is a value no outcome uses, so each assertion proves the callback itself wrote 0 or 1
        // rather than the previous call's value lingering.
        app.getState().timeValid = -1;
        Request request = new Request.Builder().url(app.serverUrl("time")).build();
        callback.onResponse(null, new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(body, null)).build());
        return app.getState().timeValid;
    }

    private byte[] encrypted(String json) throws Exception {
        // AES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of the server_key string;
        // init accepts only 16, 24 or 32 key bytes.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = app.getString(R.string.server_key).getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds a successful reply in epoch seconds: sys_time is now, first_time and last_time the
     * first and the most recent use.
     */
    private byte[] times(long sys, long first, long last) throws Exception {
        return encrypted("{\"error_code\":0,\"data\":{\"sys_time\":" + sys + ",\"first_time\":" + first
                + ",\"last_time\":" + last + "}}");
    }

    @Test
    public void serverTimeDecidesWhetherATrialMayBegin() throws Exception {
        // Waits out the time check the app runs at start; here it leaves timeValid at 0.
        TestSupport.awaitStartTimeCheck();
        assertEquals(0, app.getState().timeValid);
        ServerTimeCallback callback = new ServerTimeCallback(app);
        // A fixed local noon, so the same-day and other-day cases below cannot straddle midnight.
        long noon = java.time.LocalDate.of(2026, 3, 10).atTime(12, 0)
                .atZone(java.time.ZoneId.systemDefault()).toEpochSecond();

        // 604801 s is seven days (604800 s) plus one, so the first use is just over a week old and
        // the trial is refused; 299 s is one second under five minutes, which allows it again.
        assertEquals("first use over 7 days ago", 0, timeValidAfter(callback, times(noon, noon - 604801, noon - 10)));
        assertEquals("last use under 5 minutes ago", 1, timeValidAfter(callback, times(noon, noon - 3600, noon - 299)));
        // 86400 s before noon is noon of the previous day, another calendar day, so 1; 3600 s
        // before noon is 11:00 the same day and older than five minutes, so 0.
        assertEquals("last use on another day", 1, timeValidAfter(callback, times(noon, noon - 90000, noon - 86400)));
        assertEquals("last use earlier the same day", 0, timeValidAfter(callback, times(noon, noon - 7200, noon - 3600)));
        // A nonzero error_code and a body that will not decrypt both count as a refusal.
        assertEquals(0, timeValidAfter(callback, encrypted("{\"error_code\":3}")));
        assertEquals(0, timeValidAfter(callback, "not encrypted".getBytes(StandardCharsets.UTF_8)));

        // Starting from 1 shows that a network failure actively resets timeValid to 0.
        app.getState().timeValid = 1;
        callback.onFailure(null, new java.io.IOException("no route"));
        assertEquals(0, app.getState().timeValid);
    }
}
