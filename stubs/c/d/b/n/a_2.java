// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n;

import c.c.i0.r;
import c.d.a.b.k.f;
import c.d.b.n.q.f_2;

/** Success continuation after the defaults are stored: passes on. */
public final class a_2 {

    public static final f<f_2, Void> a = container -> r.b(null);

    private a_2() {
    }
}
