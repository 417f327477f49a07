/*
 * Binder interface a client uses to drive the service. Stub.onTransact checks the descriptor
 * token, then maps code 1 to registerCallback, 2 to unregisterCallback, 3 to sync and 4 to
 * sendActivationCode, reading each call's arguments from the Parcel in order. Every handled code
 * writes the no-exception header before returning true; unknown codes go to Binder's default
 * handling.
 */
package com.welrania.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cmcc.server.model.OpenMultiSimCallback;

public interface OpenEUICC extends IInterface {
    void sync() throws RemoteException;
    void registerCallback(OpenMultiSimCallback callback) throws RemoteException;
    void unregisterCallback(OpenMultiSimCallback callback) throws RemoteException;

    void sendActivationCode(String activationCode) throws RemoteException;

    public static abstract class Stub extends Binder implements OpenEUICC {

        public Stub() {
            // attachInterface lets queryLocalInterface return this object, so same-process callers
            // get it directly instead of a proxy.
            attachInterface(this, "com.welrania.server.IOpenEUICC");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.welrania.server.IOpenEUICC");
                    return true;
                case 1:
                    data.enforceInterface("com.welrania.server.IOpenEUICC");
                    // readStrongBinder reads the client's callback binder, and asInterface wraps
                    // it, returning null when no binder was sent.
                    OpenMultiSimCallback callback = OpenMultiSimCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.welrania.server.IOpenEUICC");
                    OpenMultiSimCallback callback2 = OpenMultiSimCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(callback2);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.welrania.server.IOpenEUICC");
                    sync();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.welrania.server.IOpenEUICC");
                    // readString can yield null; sendActivationCode returns early in that case
                    // without sending anything.
                    String activationCode = data.readString();
                    sendActivationCode(activationCode);
                    reply.writeNoException();
                    return true;
            }
        }
    }
}
