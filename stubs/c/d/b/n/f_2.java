// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n;

import java.util.concurrent.Callable;

/** Stores the settings' minimum fetch interval into the SDK's SharedPreferences. */
public class f_2 implements Callable<Void> {

    private final g config;
    private final l settings;

    public f_2(g config, l settings) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.g.h.a.edit().putLong("minimum_fetch_interval_in_seconds", settings.a).commit();
        return null;
    }
}
