/*
 * Key whose topmostKey always points at the first non-AbstractKey in its base chain, so isSubKeyOf
 * matches only itself or that root. For example, with A built on a plain key K and B built on A,
 * B.isSubKeyOf(K) is true but B.isSubKeyOf(A) is false.
 */
package coroutines.core;

import coroutines.core.CoroutineContext.Element;
import coroutines.core.CoroutineContext.Key;

public abstract class AbstractKey implements Key {

    private final Key topmostKey;

    private final Caster safeCast;

    public final boolean isSubKeyOf(Key key) {
        Checks.checkParam( key, "key");
        return key == this || this.topmostKey == key;
    }

    public final Element tryCast( Element element) {
        Checks.checkParam( element, "element");
        return (Element) this.safeCast.cast( element);
    }

    public AbstractKey( Key baseKey, Caster safeCast) {
        Checks.checkParam( baseKey, "baseKey");
        Checks.checkParam( safeCast, "safeCast");
        this.safeCast = safeCast;
        this.topmostKey = baseKey instanceof  AbstractKey ?
                (( AbstractKey) baseKey).topmostKey
                :
                baseKey;
    }
}
