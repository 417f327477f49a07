/*
 * Defines a one-method Binder callback, onApplied(int), with a Stub for the receiving side and a
 * Proxy for the calling side. Stub.asInterface returns the local object when the binder answers
 * queryLocalInterface with this descriptor, which the Stub constructor registers via
 * attachInterface, and otherwise wraps the binder in a Proxy. The Proxy writes the descriptor and
 * the int and sends code 1; onTransact checks the token, reads the int and calls the subclass's
 * onApplied.
 */
package cn.dradaria.theme.apply;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IThemeApplyListener extends IInterface {

    void onApplied(int themeType) throws RemoteException;

    public static abstract class Stub extends Binder implements IThemeApplyListener {

        private static class Proxy implements IThemeApplyListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onApplied(int themeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyListener");
                    data.writeInt(themeType);
                    this.mRemote.transact(1, data, reply, 0);
                    // readException rethrows any exception the receiving side wrote into the
                    // reply, so a failure there surfaces here.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally so they return to the pool even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "cn.dradaria.theme.apply.IThemeApplyListener");
        }

        public static IThemeApplyListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("cn.dradaria.theme.apply.IThemeApplyListener");
            if (iin == null || !(iin instanceof IThemeApplyListener)) {
                return new Proxy(obj);
            }
            return (IThemeApplyListener) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyListener");
                    onApplied(data.readInt());
                    reply.writeNoException();
                    return true;
                // This code is answered with the descriptor string alone, without checking a token
                // or calling onApplied.
                case 1598968902:
                    reply.writeString("cn.dradaria.theme.apply.IThemeApplyListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
