/*
 * Starts a coroutine by creating an unintercepted continuation for the operation, receiver and
 * completion, passing it through interception, and resuming it once with the unit result.
 */
package coroutines.core;

public abstract class CoroutineStartKt {

    public static final void startCoroutine( Operation startCoroutine, Object receiver, Continuation completion) {

        Checks.checkParam( startCoroutine, "<this>");
        Checks.checkParam( completion, "completion");

        Continuation continuation = CoroutineIntrinsics.intercepted( CoroutineIntrinsics.createCoroutineUnintercepted( startCoroutine, receiver, completion));

        continuation.resumeWith( Result.constructorImpl( UnitValue.INSTANCE));
    }
}
