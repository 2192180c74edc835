/*
 * Binder plumbing for a callback interface identified by DESCRIPTOR. Stub registers itself under
 * that descriptor, and asInterface turns a received IBinder into the interface: it returns the
 * local object when one is registered in this process and otherwise wraps the binder in Proxy,
 * which only hands the binder back through asBinder.
 */
package backport.unusedapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IUnusedAppRestrictionsBackportCallback  extends IInterface {

    /**
     * Replacing each '$' with '.' gives the dotted name that both sides must attach and query by.
     */
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace('$', '.');

    abstract public class Stub extends Binder implements IUnusedAppRestrictionsBackportCallback {

        public Stub() {
            attachInterface( this, IUnusedAppRestrictionsBackportCallback.DESCRIPTOR);
        }

        public static IUnusedAppRestrictionsBackportCallback asInterface( IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface q = binder.queryLocalInterface( IUnusedAppRestrictionsBackportCallback.DESCRIPTOR);

            return ((q != null) && (q instanceof IUnusedAppRestrictionsBackportCallback))
                    ?
                    (IUnusedAppRestrictionsBackportCallback) q
                    :
                    new IUnusedAppRestrictionsBackportCallback.Stub.Proxy( binder);
         }

        static private class Proxy implements IUnusedAppRestrictionsBackportCallback {

            private IBinder remote;

            Proxy( IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
