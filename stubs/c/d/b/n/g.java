// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n;

import android.content.Context;

import c.d.b.n.q.e;
import c.d.b.n.q.f_2;
import c.d.b.n.q.k;
import c.d.b.n.q.m;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The config object: active values, defaults, and the fetch handler. */
public class g {

    /** The app context. */
    public final Context a;
    /** Background executor: one background thread. */
    public final Executor c_4;
    /** Active values. */
    public final e d;
    /** Defaults. */
    public final e f;
    /** Fetch handler. */
    public final k g;

    g(Context context) {
        a = context;
        c_4 = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "remote-config-background");
            thread.setDaemon(true);
            return thread;
        });
        d = new e();
        f = new e();
        g = new k(new e(), c_4,
                new m(context.getSharedPreferences("remote_config_settings", Context.MODE_PRIVATE)));
    }

    /** The active value for the key, else the default value, else "". */
    public String a(String key) {
        String value = lookUp(d, key);
        if (value == null) {
            value = lookUp(f, key);
        }
        return value == null ? "" : value;
    }

    private static String lookUp(e cache, String key) {
        f_2 container = cache.c();
        return container == null ? null : container.b(key);
    }
}
