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

        public boolean onTransact( int code, Parcel data, Parcel reply, int iParcel) throws RemoteException {
            String descriptor = IUnusedAppRestrictionsBackportService.DESCRIPTOR;
            // Codes 1 to 0xFFFFFF are user transactions, and for them the caller's interface token
            // must match the descriptor before any data is read.
            if (code >= 1 && code <= 0xFFFFFF) {
                data.enforceInterface( descriptor);
            }
            // 1598968902 equals IBinder.INTERFACE_TRANSACTION. It replies with the descriptor so
            // callers can identify the interface.
            if (code == 1598968902) {
                reply.writeString( descriptor);
                return true;
            } else if (code != 1) {
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact( code, data, reply, iParcel);
            } else {
                // Code 1 reads one strong binder; a null binder registers a null callback. No
                // reply data is written.
                registerCallback( IUnusedAppRestrictionsBackportCallback.Stub.asInterface( data.readStrongBinder()));
                return true;
            }
        }
    }
}
