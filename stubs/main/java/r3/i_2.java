// Stand-in for the task class of the Play services tasks library (shrunk name r3.i_2): a task
// that is already finished, either with a result or with an exception. Listeners run at once.
package r3;

import android.app.Activity;

public class i_2<T> {

    private final T result;
    private final Exception exception;

    private i_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> i_2<T> forResult(T result) {
        return new i_2<T>(result, null);
    }

    public static <T> i_2<T> forException(Exception exception) {
        return new i_2<T>(null, exception);
    }

    /** Whether the task succeeded. */
    public boolean p() {
        return exception == null;
    }

    /** The exception of a failed task, else null. */
    public Exception k() {
        return exception;
    }

    /** The result; a failed task throws its exception wrapped. */
    public T l() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The result; a failed task throws its exception when it is of the given class. */
    public <X extends Throwable> T m(Class<X> exceptionClass) throws X {
        if (exceptionClass.isInstance(exception)) {
            throw exceptionClass.cast(exception);
        }
        return l();
    }

    /** On-complete listener. */
    public i_2<T> d(d_2<T> listener) {
        listener.a(this);
        return this;
    }

    /** On-complete listener tied to an activity. */
    public i_2<T> b(Activity activity, d_2<T> listener) {
        return d(listener);
    }

    /** On-success listener. */
    public i_2<T> h(f_2<? super T> listener) {
        if (p()) {
            listener.a(result);
        }
        return this;
    }

    /** On-failure listener. */
    public i_2<T> f(e_2 listener) {
        if (!p()) {
            listener.e(exception);
        }
        return this;
    }
}
