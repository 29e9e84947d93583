// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.a.b.k;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** A task: completes once, either with a result or with an exception. */
public class h<T> {

    private static final Executor DIRECT = Runnable::run;

    private final Object lock = new Object();
    private final List<Runnable> whenDone = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** True when the task completed successfully. */
    public boolean d() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /** The result, or null when not (successfully) completed. */
    public T c() {
        synchronized (lock) {
            return result;
        }
    }

    /** The failure, or null. */
    public Exception b() {
        synchronized (lock) {
            return exception;
        }
    }

    /** Completes the task with a result. */
    public void e(T value) {
        finish(value, null);
    }

    /** Completes the task with a failure. */
    public void f(Exception failure) {
        finish(null, failure);
    }

    /** Chains a success continuation, run on the thread that completes this task. */
    public <R> h<R> a(f<T, R> continuation) {
        return a(DIRECT, continuation);
    }

    /** Chains a success continuation run on the executor; a failure passes through. */
    public <R> h<R> a(Executor executor, f<T, R> continuation) {
        h<R> next = new h<>();
        onDone(() -> {
            Exception failure = b();
            if (failure != null) {
                next.f(failure);
                return;
            }
            executor.execute(() -> {
                try {
                    next.follow(continuation.a(c()));
                } catch (Exception e) {
                    next.f(e);
                }
            });
        });
        return next;
    }

    /** Chains a continuation run on the executor whatever the outcome; it returns the next task. */
    public <R> h<R> b(Executor executor, a<T, h<R>> continuation) {
        h<R> next = new h<>();
        onDone(() -> executor.execute(() -> {
            try {
                next.follow(continuation.a(this));
            } catch (Exception e) {
                next.f(e);
            }
        }));
        return next;
    }

    /** Adds a completion listener, called on the main Looper once the task is done. */
    public h<T> a(c_2<T> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        onDone(() -> main.post(() -> listener.a(this)));
        return this;
    }

    private void follow(h<T> source) {
        source.onDone(() -> finish(source.c(), source.b()));
    }

    private void onDone(Runnable action) {
        synchronized (lock) {
            if (!complete) {
                whenDone.add(action);
                return;
            }
        }
        action.run();
    }

    private void finish(T value, Exception failure) {
        List<Runnable> actions;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = failure;
            actions = new ArrayList<>(whenDone);
            whenDone.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }
}
