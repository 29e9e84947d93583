// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n.q;

import android.content.SharedPreferences;

/** Holds the SDK's SharedPreferences. */
public class m {

    public final SharedPreferences a;

    public m(SharedPreferences preferences) {
        a = preferences;
    }
}
