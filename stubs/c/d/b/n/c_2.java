// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n;

import c.c.i0.r;
import c.d.a.b.k.f;
import c.d.a.b.k.h;
import c.d.b.n.q.f_2;

/** Activation: the fetched values become the active ones; true when something was activated. */
public class c_2 implements f<Void, Boolean> {

    private final g config;

    public c_2(g config) {
        this.config = config;
    }

    @Override
    public h<Boolean> a(Void ignored) {
        f_2 fetched = config.g.f.c();
        if (fetched == null || fetched == config.d.c()) {
            return r.b(false);
        }
        config.d.a(fetched);
        return r.b(true);
    }
}
