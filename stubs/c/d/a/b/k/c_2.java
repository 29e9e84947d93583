// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.a.b.k;

/** Completion listener, called on the main Looper once the task is done. */
public interface c_2<T> {
    void a(h<T> task);
}
