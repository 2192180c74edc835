/*
 * A resumable computation that exposes its context and takes one result through resumeWith.
 */
package coroutines.core;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object $result);
}
