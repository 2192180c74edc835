package backport.unusedapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnusedAppRestrictionsBackportService  extends IInterface {

    void registerCallback( IUnusedAppRestrictionsBackportCallback callback);

    /**
     * Built the same way as the callback descriptor. Both sides must use the identical string.
     */
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');

    abstract public class Stub extends Binder implements IUnusedAppRestrictionsBackportService {

        public Stub() {
            attachInterface( this, IUnusedAppRestrictionsBackportService.DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact( int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IUnusedAppRestrictionsBackportService.DESCRIPTOR;
            // For user transactions the caller's interface token must match the descriptor before
            // any data is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface( descriptor);
            }
            // The interface transaction replies with the descriptor so callers can identify the
            // interface.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString( descriptor);
                return true;
            } else if (code != IBinder.FIRST_CALL_TRANSACTION) {
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact( code, data, reply, flags);
            } else {
                // registerCallback reads one strong binder; a null binder registers a null callback.
                // No reply data is written.
                registerCallback( IUnusedAppRestrictionsBackportCallback.Stub.asInterface( data.readStrongBinder()));
                return true;
            }
        }
    }
}
