// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.a.b.k;

/** Continuation: runs once the previous task is done, whatever its outcome. */
public interface a<T, R> {
    R a(h<T> task) throws Exception;
}
