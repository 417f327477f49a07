/*
 * Declares the single call that exchanges a package name for a package-specific binder, with a
 * stub that decodes transaction 1 into that call.
 */
package com.cmcc.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceBinder extends IInterface {
    IBinder getBinderForPackage(java.lang.String packageName) throws android.os.RemoteException;

    public static abstract class Stub extends Binder implements IServiceBinder {
        private static final java.lang.String DESCRIPTOR = "com.cmcc.server.IServiceBinder";
        static final int TRANSACTION_getBinderForPackage = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                if (code == TRANSACTION_getBinderForPackage) {
                    data.enforceInterface(DESCRIPTOR);
                    // The result may be null. writeStrongBinder passes it through, so a refused
                    // caller reads null.
                    IBinder _result = getBinderForPackage(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            } else {
                // Answers interface queries with the descriptor.
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }
}
