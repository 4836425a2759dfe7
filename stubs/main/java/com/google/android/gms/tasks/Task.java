// Stand-in for the task class of the Play services tasks library: a task that is already
// finished, either with a result or with an exception. Listeners run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<T>(null, exception);
    }

    /** Whether the task succeeded. */
    public boolean isSuccessful() {
        return exception == null;
    }

    /** The exception of a failed task, else null. */
    public Exception getException() {
        return exception;
    }

    /** The result; a failed task throws its exception wrapped. */
    public T getResult() {
        if (exception != null) {
            // Google's task throws RuntimeExecutionException here, a subclass of RuntimeException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The result; a failed task throws its exception when it is of the given class. */
    public <X extends Throwable> T getResult(Class<X> exceptionClass) throws X {
        if (exceptionClass.isInstance(exception)) {
            throw exceptionClass.cast(exception);
        }
        return getResult();
    }

    /** On-complete listener. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Runs the listener at once on the calling thread, whereas Google's library posts it to
        // the main thread once the task completes.
        listener.onComplete(this);
        return this;
    }

    /** On-complete listener tied to an activity. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // The activity is ignored; Google's library removes the listener when that activity stops.
        return addOnCompleteListener(listener);
    }

    /** On-success listener. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            listener.onSuccess(result);
        }
        return this;
    }

    /** On-failure listener. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) {
            listener.onFailure(exception);
        }
        return this;
    }
}
