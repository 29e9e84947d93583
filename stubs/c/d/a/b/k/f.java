// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.a.b.k;

/** Success continuation: runs only when the previous task succeeded, and returns the next task. */
public interface f<T, R> {
    h<R> a(T result) throws Exception;
}
