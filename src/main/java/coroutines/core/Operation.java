/*
 * A general two-argument callback shared by the fold code and the coroutine code.
 */
package coroutines.core;

/**
 * A function of two arguments: the accumulator and element of a fold, or the receiver and
 * continuation of a coroutine body.
 */
public interface Operation {
    Object invoke(Object first, Object second);
}
