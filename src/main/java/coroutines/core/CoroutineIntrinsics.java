/*
 * Builds a one-shot continuation that runs nothing until it is first resumed, and returns
 * continuations unchanged from intercepted.
 */
package coroutines.core;

public abstract class CoroutineIntrinsics {

    /**
     * The coroutine does not run yet: its first resume calls the operation with the receiver and
     * completion, and completion is resumed with what the operation returns.
     */
    public static Continuation createCoroutineUnintercepted(final Operation operation, final Object receiver, final Continuation completion) {
        Checks.checkParam( operation, "<this>");
        Checks.checkParam( completion, "completion");
        return new Continuation() {
            // Set by the first resume, so a second resume throws instead of running the operation
            // again.
            private boolean started;

            @Override
            public CoroutineContext getContext() {
                return completion.getContext();
            }

            @Override
            public void resumeWith(Object $result) {
                if (started) {
                    throw new IllegalStateException("This coroutine had already started");
                }
                started = true;
                // The $result argument is not used; the operation receives completion itself
                // rather than this wrapper, and its return value goes straight to completion.
                completion.resumeWith( operation.invoke( receiver, completion));
            }
        };
    }

    /**
     * No context here has an interceptor, so the continuation runs as it is.
     */
    public static Continuation intercepted(Continuation continuation) {
        Checks.checkParam( continuation, "<this>");
        return continuation;
    }
}
