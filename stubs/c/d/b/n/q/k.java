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

    /** Time of the last successful fetch, in the SDK's SharedPreferences. */
    static final String LAST_SUCCESSFUL_FETCH = "last_successful_fetch_time_in_millis";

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
     * The fetch task: the cached fetched values if a fetch succeeded less than the interval ago,
     * otherwise a request to the remote-config cloud service, which is not reachable here.
     */
    public static h<f_2> a(k handler, long minimumFetchIntervalSeconds, h<f_2> previousTask) {
        long lastFetch = handler.h.a.getLong(LAST_SUCCESSFUL_FETCH, -1L);
        if (previousTask.d() && previousTask.c() != null && lastFetch >= 0
                && System.currentTimeMillis() - lastFetch < minimumFetchIntervalSeconds * 1000L) {
            return r.b(previousTask.c());
        }
        return r.a(new IOException("The remote config service is not reachable: no cloud service is available"));
    }
}
