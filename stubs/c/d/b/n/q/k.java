// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n.q;

import c.c.i0.r;
import c.d.a.b.k.h;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/** Fetch handler. */
public class k {

    /** Default minimum fetch interval: 12 hours, in seconds. */
    public static final long j = 12L * 60 * 60;

    /** Time of the last successful fetch, in the SDK's SharedPreferences. */
    static final String LAST_SUCCESSFUL_FETCH = "last_successful_fetch_time_in_millis";

    /** The system property naming the JSON object file that holds the config service's values. */
    static final String SERVICE_VALUES = "remote.config.json";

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
     * The fetch task: the kept fetched values if a fetch succeeded less than the interval ago,
     * otherwise the config service's values, kept as the fetched container with the fetch's time.
     * The service is the host's part: the JSON file that the system property names. Without one it
     * is unreachable and the fetch fails.
     */
    public static h<f_2> a(k handler, long minimumFetchIntervalSeconds, h<f_2> previousTask) {
        // The kept container is set only by a fetch here, which stores its time beside it.
        f_2 kept = previousTask.c();
        if (kept != null && System.currentTimeMillis() - handler.h.a.getLong(LAST_SUCCESSFUL_FETCH, 0L)
                < minimumFetchIntervalSeconds * 1000L) {
            return r.b(kept);
        }
        String service = System.getProperty(SERVICE_VALUES);
        if (service == null) {
            return r.a(new IOException("The remote config service is not reachable: no service is given"));
        }
        try {
            f_2 fetched = new f_2(new JSONObject(new String(Files.readAllBytes(Paths.get(service)), StandardCharsets.UTF_8)));
            handler.f.a(fetched);
            handler.h.a.edit().putLong(LAST_SUCCESSFUL_FETCH, System.currentTimeMillis()).commit();
            return r.b(fetched);
        } catch (Exception e) {
            return r.a(new IOException("The remote config service is not reachable: " + service, e));
        }
    }
}
