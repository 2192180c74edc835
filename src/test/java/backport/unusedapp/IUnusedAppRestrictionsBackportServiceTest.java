/*
 * Drives the binder stub directly with a parcel, to check that transaction code 1 unmarshals a
 * callback binder and calls registerCallback with it.
 */
package backport.unusedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IUnusedAppRestrictionsBackportServiceTest {

    @Test
    public void registerCallbackTransactionReachesTheService() throws Exception {
        final IBinder[] registered = new IBinder[1];
        IUnusedAppRestrictionsBackportService.Stub service = new IUnusedAppRestrictionsBackportService.Stub() {
            @Override
            public void registerCallback(IUnusedAppRestrictionsBackportCallback callback) {
                registered[0] = callback.asBinder();
            }
        };
        Binder callbackBinder = new Binder();

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The stub reads the interface token first and checks it against DESCRIPTOR.
        data.writeInterfaceToken(IUnusedAppRestrictionsBackportService.DESCRIPTOR);
        data.writeStrongBinder(callbackBinder);
        // Rewinds the parcel so the stub reads from the start rather than from past the written
        // data.
        data.setDataPosition(0);
        assertTrue(service.transact(1, data, reply, 0));

        assertSame(callbackBinder, registered[0]);
        // The descriptor is the name that both sides of the binder must share.
        assertEquals("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService",
                IUnusedAppRestrictionsBackportService.DESCRIPTOR);
    }
}
