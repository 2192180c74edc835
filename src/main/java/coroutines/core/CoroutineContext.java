/*
 * Models a context as a keyed set in which one Element is itself a context. DefaultImpls gives the
 * bodies an Element shares: get and minusKey compare keys by reference, and plus folds the other
 * context into this element, so only an element of the same key can be added.
 */
package coroutines.core;

/**
 * An indexed set of elements, each found by its key.
 */
public interface CoroutineContext {

    Element get(Key key);

    Object fold(Object initial, Operation operation);

    CoroutineContext plus(CoroutineContext context);

    CoroutineContext minusKey(Key key);

    /**
     * Keys are compared with ==, so a key must be one shared instance; two equal but distinct keys
     * never match.
     */
    interface Key {
    }

    /**
     * An element is itself a context that holds only that element.
     */
    interface Element extends CoroutineContext {

        Key getKey();

        final class DefaultImpls {

            public static Element get(Element element, Key key) {
                Checks.checkParam( key, "key");
                return element.getKey() == key ? element : null;
            }

            public static CoroutineContext minusKey(Element element, Key key) {
                Checks.checkParam( key, "key");
                // Removing its own key gives the shared empty instance, which plus checks by
                // identity.
                return element.getKey() == key ? EmptyCoroutineContext.INSTANCE : element;
            }

            public static Object fold(Element element, Object initial, Operation operation) {
                Checks.checkParam( operation, "operation");
                return operation.invoke( initial, element);
            }

            /**
             * Adding an element of the same key replaces this one; a one-element context holds no
             * second key.
             */
            public static CoroutineContext plus(Element element, CoroutineContext context) {
                Checks.checkParam( context, "context");
                // If the added context folds as DefaultImpls.fold does, the lambda runs once with
                // acc set to this element: the same key returns the new element, and any other key
                // throws.
                return (CoroutineContext) context.fold( element, (acc, added) -> {
                    if (((CoroutineContext) acc).minusKey( ((Element) added).getKey()) != EmptyCoroutineContext.INSTANCE) {
                        throw new UnsupportedOperationException("a one-element context holds one key");
                    }
                    return added;
                });
            }
        }
    }
}
