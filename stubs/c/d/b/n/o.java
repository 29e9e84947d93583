// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n;

import android.content.Context;

/** Remote-config component: owns the one config object. */
public class o {

    private final Context context;
    private g config;

    public o(Context context) {
        this.context = context;
    }

    public synchronized g a() {
        if (config == null) {
            config = new g(context);
        }
        return config;
    }
}
