/*
 * Context with no elements that acts as the identity for context operations. get finds nothing,
 * fold returns the initial value without calling the operation, plus returns the other context
 * unchanged, and minusKey returns itself.
 */
package coroutines.core;

import coroutines.core.CoroutineContext.Element;
import coroutines.core.CoroutineContext.Key;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {

    /**
     * The only instance: the constructor is private and the static block creates exactly one.
     */
    public static final EmptyCoroutineContext INSTANCE;

    @Override
    public Element get(Key key) {
        Checks.checkParam( key, "key");
        return null;
    }
    @Override
    public Object fold(Object initial, Operation operation) {
        Checks.checkParam( operation, "operation");
        return initial;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Checks.checkParam( context, "context");
        return context;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        Checks.checkParam( key, "key");
        return this;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    private EmptyCoroutineContext() {
    }

    static {
        INSTANCE = new EmptyCoroutineContext();
    }
}
