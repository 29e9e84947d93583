// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n;

/** Config settings. */
public class l {

    /** Minimum fetch interval in seconds. */
    public final long a;

    public l(b_2 builder, Object unused) {
        a = builder.c_4;
    }

    public static class b_2 {
        /** Minimum fetch interval in seconds. */
        public long c_4;
    }
}
