/*
 * Robolectric tests for the free-trial A/B variant, the remote config defaults, the splash
 * screen's config fetch, field lookup in ParcelVersionedParcel and the buy button's ripple
 * background. Results are checked through stored preferences, log lines and view state; logged
 * scans ShadowLog by tag for one exact message. settleFetch carries remote config fetches to their
 * end, and the remote.config.json system property points to a file that supplies the service
 * values.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.util.Xml;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;
import com.dradelix.eightballpool.billiards.pool.activity.SplashActivity;
import com.dradelix.eightballpool.billiards.pool.activity.VerticalVipIntroActivity;
import com.dradelix.eightballpool.billiards.pool.view.HighlightRippleButton;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import app.core.AnchorPrefs;
import app.parcel.ParcelVersionedParcel;
import app.trial.FreeTrialAbTest;
import app.trial.RemoteConfigHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ConfigParcelViewsTest {

    private AssistantApplication app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = AssistantApplication.instance;
    }

    private static boolean logged(String tag, String message) {
        // Matches the whole message, so a message with any extra text is not found.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void variantComesFromTheConfigElseFromAStoredRandomGroup() throws Exception {
        FreeTrialAbTest test = FreeTrialAbTest.getInstance();
        // Before any fetch, the bundled default for the key is R.
        assertEquals("R", RemoteConfigHelper.getInstance().config.a("free_trial_abtest"));
        // With the default R, getVariant picks a group, stores it under random_seed, returns that
        // stored group on the next call and logs an analytics event named after it in lower case.
        String group = test.getVariant();
        assertEquals(group, AnchorPrefs.getString("random_seed"));
        assertEquals(group, test.getVariant());
        assertTrue(logged("Analytics", "ab_free_5min_" + group.toLowerCase()));

        // Config values a and B must both come back upper-cased, so letter case in the config does
        // not matter.
        for (String variant : new String[] {"a", "B"}) {
            RemoteConfigHelper.getInstance().config.f.a(c.d.b.n.q.f_2.a()
                    .a(Collections.singletonMap("free_trial_abtest", variant)).a());
            assertEquals(variant.toUpperCase(), test.getVariant());
        }
    }

    @Test
    public void defaultsEntryWithoutKeyOrValueIsSkipped() throws Exception {
        // Three entries: one with only a key, one with only a value, and one complete entry; only
        // the last may be taken.
        String xml = "<defaultsMap><entry><key>only_key</key></entry><entry><value>only_value</value></entry>"
                + "<entry><key>free_trial_abtest</key><value>B</value></entry></defaultsMap>";
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // A proxy turns the plain pull parser into an XmlResourceParser; close is answered with
        // null because the pull parser has no close method, and every other call is passed on.
        XmlResourceParser defaults = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmlResourceParser.class},
                (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
        Resources real = app.getResources();
        // These resources return the proxy for the defaults XML and the real parser for any other
        // id.
        Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                return id == R.xml.remote_config_defaults ? defaults : super.getXml(id);
            }
        };
        // Swapping appContext points any code that reads resources through it at the resources
        // above.
        AssistantApplication.appContext = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };

        c.d.b.n.g config = RemoteConfigHelper.getInstance().config;
        assertEquals("B", config.a("free_trial_abtest"));
        // The entry with only a key is skipped, so that key is expected to read as the empty
        // string, with one warning in the log.
        assertEquals("", config.a("only_key"));
        assertTrue(logged("FirebaseRemoteConfig", "An entry in the defaults XML has an invalid key and/or value tag."));
    }

    /** Runs the config fetch that is under way to its end. */
    private static void settleFetch() throws Exception {
        // Waits on two empty tasks on the config's background executor, then drains the main
        // looper so that callbacks the fetch posted there also run.
        ExecutorService background = (ExecutorService) RemoteConfigHelper.getInstance().config.c_4;
        background.submit(() -> null).get();
        background.submit(() -> null).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashFetchesTheServiceValuesKeepsThemForTheIntervalAndLogsAFailedFetch() throws Exception {
        // The JSON file that remote.config.json points to supplies the service values for the
        // fetch.
        File service = File.createTempFile("remote-config", ".json");
        Files.write(service.toPath(), "{\"free_trial_abtest\":\"B\"}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("remote.config.json", service.getPath());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            settleFetch();
            assertEquals("B", FreeTrialAbTest.getInstance().getVariant());
            // The minimum fetch interval is stored as 60 s and read here as a long from the
            // settings.
            assertEquals(60L, RemoteConfigHelper.getInstance().config.g.h.a.getLong("minimum_fetch_interval_in_seconds", 0));
            assertTrue(logged("Analytics", "main_app_start"));
            // The splash window's system UI flags are 4098, the same as on the VIP intro screen
            // below.
            assertEquals(4098, splash.getWindow().getDecorView().getSystemUiVisibility());

            // Without the file a new fetch would fail, but no failure is logged, because the kept
            // values are still within the 60 s interval.
            assertTrue(service.delete());
            RemoteConfigHelper.getInstance().fetchConfig();
            settleFetch();
            assertFalse("kept values answer within the interval", logged("RemoteConfig", "AB test fetch fail,"));
        } finally {
            System.clearProperty("remote.config.json");
        }

        // After a reset and with no property set, the fetch fails, the failure is logged and the
        // value stays at the default R.
        TestSupport.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        settleFetch();
        assertTrue(logged("RemoteConfig", "AB test fetch fail,"));
        assertEquals("R", RemoteConfigHelper.getInstance().config.a("free_trial_abtest"));
    }

    @Test
    public void parcelFieldsAreFoundAgainById() {
        Parcel parcel = Parcel.obtain();
        ParcelVersionedParcel out = new ParcelVersionedParcel(parcel);
        // The ids are in rising order with gaps, and the two-digit 10 follows one-digit ones.
        int[] fields = {1, 2, 3, 9, 10};
        String[] values = {"one", "two", "three", "nine", "ten"};
        for (int i = 0; i < fields.length; i++) {
            // Each field id is written before its string value, and closeField ends the last
            // field.
            out.writeField(fields[i]);
            parcel.writeString(values[i]);
        }
        out.closeField();

        // Rewinding lets a second wrapper read the same parcel from its start.
        parcel.setDataPosition(0);
        ParcelVersionedParcel in = new ParcelVersionedParcel(parcel);
        // Asking for 2 first skips past field 1, so asking for 1 later fails: lookups only move
        // forward.
        assertTrue(in.matchesField(2));
        assertEquals("two", in.readString());
        assertTrue(in.matchesField(3));
        assertEquals("three", in.readString());
        assertTrue(in.matchesField(9));
        assertEquals("nine", in.readString());
        assertTrue("a two-digit id after a one-digit one", in.matchesField(10));
        assertEquals("ten", in.readString());
        assertFalse("a field already passed", in.matchesField(1));
        // An id that was never written does not match either, once the reader has passed the last
        // field.
        assertFalse("a field never written", in.matchesField(11));
        parcel.recycle();
    }

    @Test
    public void buyButtonGetsItsRippleFromTheAttributes() {
        TestSupport.offerStore();
        VerticalVipIntroActivity intro = Robolectric.buildActivity(VerticalVipIntroActivity.class).setup().get();
        assertEquals(4098, intro.getWindow().getDecorView().getSystemUiVisibility());

        HighlightRippleButton styled = intro.findViewById(R.id.try_btn);
        // The styled button's background is a ripple whose app_drawable layer is a gradient, and
        // it has a mask layer.
        RippleDrawable ripple = (RippleDrawable) styled.getBackground();
        assertTrue(ripple.findDrawableByLayerId(R.id.app_drawable) instanceof GradientDrawable);
        assertNotNull(ripple.findDrawableByLayerId(android.R.id.mask));
        // The corner radius comes from the attributes as 24 dp, turned into pixels by the screen
        // density.
        assertEquals(app.getResources().getDisplayMetrics().density * 24, styled.cornerRadius, 0.01f);

        // Built with no attributes, the button has no ripple content and no ripple with an
        // app_drawable layer.
        HighlightRippleButton plain = new HighlightRippleButton(intro, null);
        assertNull(plain.rippleContent);
        Drawable background = plain.getBackground();
        assertFalse(background instanceof RippleDrawable
                && ((RippleDrawable) background).findDrawableByLayerId(R.id.app_drawable) != null);
    }
}
