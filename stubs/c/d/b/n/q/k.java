// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n.q;

import c.c.i0.r;
import c.d.a.b.k.h;

import java.io.IOException;
import java.util.concurrent.Executor;

/** Fetch handler. */
public class k {

    /** Default minimum fetch interval: 12 hours, in seconds. */
    public static final long j = 12L * 60 * 60;

    /** Fetched values. */
    public final e f;
    /** Executor. */
    public final Executor c_4;
    /** The SDK's SharedPreferences holder. */
    public final m h;

    public k(e fetched, Executor executor, m metadata) {
        f = fetched;
        c_4 = executor;
        h = metadata;
    }

    /**
     * The fetch task: a request to the remote-config cloud service, which is not reachable here, so
     * no fetch ever succeeds and no fetched values are ever cached for the interval.
     */
    public static h<f_2> a(k handler, long minimumFetchIntervalSeconds, h<f_2> previousTask) {
        return r.a(new IOException("The remote config service is not reachable: no cloud service is available"));
    }
}
