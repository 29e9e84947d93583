// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n.q;

import c.c.i0.r;
import c.d.a.b.k.h;

/** In-memory cache of one config container. */
public class e {

    private volatile f_2 current;

    /** Stores the container immediately; the returned task is already complete. */
    public h<f_2> a(f_2 container) {
        current = container;
        return r.b(container);
    }

    /** A task of the cached container (null when nothing is cached). */
    public h<f_2> b() {
        return r.b(current);
    }

    /** The cached container, or null. */
    public f_2 c() {
        return current;
    }
}
