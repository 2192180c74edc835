/*
 * Base for a context element that carries its own key and forwards get, minusKey, fold and plus to
 * Element.DefaultImpls with itself as the element. A subclass therefore only passes its key to the
 * constructor.
 */
package coroutines.core;

import coroutines.core.CoroutineContext.Element;
import coroutines.core.CoroutineContext.Key;

public abstract class ContextElement implements Element {

    private final Key key;

    public ContextElement( Key key) {
        Checks.checkParam( key, "key");
        this.key = key;
    }

    @Override
    public Element get(Key key) {
        return Element.DefaultImpls.get(this, key);
    }

    @Override
    public Key getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        return Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return Element.DefaultImpls.plus(this, context);
    }
}
