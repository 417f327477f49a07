/*
 * Defines the four multi-SIM calls and a Binder stub that decodes incoming transactions into them.
 * onTransact checks the interface token, reads the arguments in the order the caller wrote them
 * and calls the abstract method. It then writes a reply that holds only the no-exception header.
 * Callers must use the same descriptor and the same transaction numbers.
 */
package com.cmcc.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cmcc.server.model.OpenMultiSimCallback;

public interface IOpenMultiSim extends IInterface {
    public static abstract class Stub extends Binder implements IOpenMultiSim {
        /**
         * Token checked by enforceInterface and returned for INTERFACE_TRANSACTION. It must match
         * the caller's token.
         */
        private static final java.lang.String DESCRIPTOR = "com.cmcc.server.IOpenMultiSim";
        /**
         * Codes 1 to 4 are the wire contract with callers, and renumbering them breaks existing
         * clients.
         */
        static final int TRANSACTION_downloadEsimProfile = 4;
        static final int TRANSACTION_getAttachedDeviceMultiSimInfo = 3;
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unRegisterCallback = 2;

        public Stub() {
            // Registers this object under its descriptor, so a local queryLocalInterface lookup
            // can find it.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_registerCallback:
                        data.enforceInterface(DESCRIPTOR);
                        // The received binder is wrapped as a callback interface before
                        // registerCallback stores it.
                        registerCallback(OpenMultiSimCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_unRegisterCallback:
                        data.enforceInterface(DESCRIPTOR);
                        unRegisterCallback(OpenMultiSimCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getAttachedDeviceMultiSimInfo:
                        data.enforceInterface(DESCRIPTOR);
                        getAttachedDeviceMultiSimInfo();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_downloadEsimProfile:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads the single string argument, and the reply carries no data beyond
                        // the header.
                        downloadEsimProfile(data.readString());
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes fall through to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }

    void downloadEsimProfile(java.lang.String esimActivationCode) throws android.os.RemoteException;

    void getAttachedDeviceMultiSimInfo() throws android.os.RemoteException;

    void registerCallback(OpenMultiSimCallback callback) throws android.os.RemoteException;

    void unRegisterCallback(OpenMultiSimCallback callback) throws android.os.RemoteException;
}
