/*
 * A one-method interface, so a lambda or a class can supply the type check.
 */
package coroutines.core;

/**
 * Gives the value back as the wanted type, or null when it is not of that type.
 */
public interface Caster {
    Object cast(Object value);
}
