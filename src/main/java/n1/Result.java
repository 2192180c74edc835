package n1;

/**
 * The outcome handed to Continuation.resumeWith. A successful value is passed as it is.
 */
public final class Result {
    public static final Companion Companion = new Companion();

    public static Object constructorImpl(Object value) {
        return value;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
