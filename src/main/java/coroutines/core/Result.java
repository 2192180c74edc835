/*
 * Results are passed unboxed, since constructorImpl returns its argument unchanged.
 */
package coroutines.core;

/**
 * The outcome handed to Continuation.resumeWith. A successful value is passed as it is.
 */
public final class Result {
    public static Object constructorImpl(Object value) {
        return value;
    }
}
