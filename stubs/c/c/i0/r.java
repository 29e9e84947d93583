// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.c.i0;

import c.d.a.b.k.h;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Task factory. */
public final class r {

    private r() {
    }

    /** Runs the callable on the executor; the task holds its result or its exception. */
    public static <T> h<T> a(Executor executor, Callable<T> callable) {
        h<T> task = new h<>();
        executor.execute(() -> {
            T value;
            try {
                value = callable.call();
            } catch (Exception e) {
                task.f(e);
                return;
            }
            task.e(value);
        });
        return task;
    }

    /** A task already completed with the value. */
    public static <T> h<T> b(T value) {
        h<T> task = new h<>();
        task.e(value);
        return task;
    }

    /** A task already failed with the exception. */
    public static <T> h<T> a(Exception failure) {
        h<T> task = new h<>();
        task.f(failure);
        return task;
    }
}
