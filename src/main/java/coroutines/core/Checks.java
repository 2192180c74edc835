/*
 * A static guard for non-null parameters; callers pass the parameter's name so the exception
 * message shows which one was null.
 */
package coroutines.core;

public abstract class Checks {

    /**
     * Throws NullPointerException naming the parameter when a non-null parameter is null.
     */
    public static void checkParam(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
