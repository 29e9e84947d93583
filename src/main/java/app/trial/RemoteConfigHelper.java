package app.trial;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import c.c.i0.r;
import c.d.a.b.k.h;
import c.d.b.c_2;
import c.d.b.n.e_2;
import c.d.b.n.f_2;
import c.d.b.n.g;
import c.d.b.n.l;
import c.d.b.n.o;
import c.d.b.n.q.k;

import com.dradelix.eightballpool.billiards.pool.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Built once per process; the constructor loads defaults from R.xml.remote_config_defaults.
 */
public class RemoteConfigHelper {

    public static volatile RemoteConfigHelper instance;

    public g config;
    public RemoteConfigHelper() {
        config= c_2.c().a(o.class).a();

        l.b_2 settingBuilder = new l.b_2();
        settingBuilder.c_4 = 60L;
        l settings = new l(settingBuilder,null);
        r.a(config.c_4, new f_2(config, settings));

        // 从 XML 读取默认配置
        Context context = config.a;
        // Defaults come from XML entries shaped as entry/key/value; an entry missing its key or
        // value is skipped with a warning.
        Map<String, String> defaults = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                parser = resources.getXml(R.xml.remote_config_defaults);
                int eventType = parser.getEventType();
                String tag = null;
                String key = null;
                String value = null;
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // Closing an entry commits the pair and resets key and value, so text from
                        // one entry never carries into the next.
                        if (parser.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // Clearing tag on every end tag means text between elements, such as
                        // whitespace between key and value, is ignored.
                        tag = null;
                    } else if (eventType == XmlPullParser.TEXT && tag != null) {
                        switch (tag) {
                            case "key":
                                key = parser.getText();
                                break;
                            case "value":
                                value = parser.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }

        c.d.b.n.q.f_2 defaultsContainer;
        try {
            c.d.b.n.q.f_2.b_2 containerBuilder = c.d.b.n.q.f_2.a();
            containerBuilder.a(defaults);
            defaultsContainer = containerBuilder.a();
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            r.b(null);
            return;
        }
        config.f.a(defaultsContainer).a(c.d.b.n.a_2.a);
    }

    /**
     * Double-checked so that only the first caller pays for parsing the XML.
     */
    public static RemoteConfigHelper getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigHelper.class) {
                if (instance == null) {
                    instance = new RemoteConfigHelper();
                }
            }
        }
        return instance;
    }

    public void fetchConfig() {
        k fetchHandler = config.g;
        // Uses the stored minimum interval, falling back to k.j; with the developer-mode flag set,
        // the interval is 0 and every call fetches.
        long minimumFetchInterval = fetchHandler.h.a.getLong("minimum_fetch_interval_in_seconds", k.j);
        long fetchInterval = fetchHandler.h.a.getBoolean("is_developer_mode_enabled", false) ? 0L : minimumFetchInterval;
        fetchHandler.f.b().b(fetchHandler.c_4, previousTask -> k.a(fetchHandler, fetchInterval, previousTask))
                .a(e_2.a).a(config.c_4, new c.d.b.n.c_2(config))
                .a(new c.d.a.b.k.c_2<Boolean>() {

            @Override
            public void a(h<Boolean> task) {
                // A failed fetch is only logged; nothing is reported back to the caller.
                if (!task.d()) {
                    Log.w("RemoteConfig", "AB test fetch fail,");
                }
            }
        });
    }
}
