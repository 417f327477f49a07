package cn.dradaria.neopush.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An app's push message handler: the push service hands it a message and asks its SDK version.
 */
public interface IPushMessageHandler extends IInterface {
    void getMessage(long id, int type, int status, String packageName, int ret, String content,
            String description) throws RemoteException;

    int getSdkVersion() throws RemoteException;

    abstract class Stub extends Binder implements IPushMessageHandler {
        private static final String DESCRIPTOR = "cn.dradaria.neopush.service.aidl.IPushMessageHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushMessageHandler asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPushMessageHandler ? (IPushMessageHandler) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                getMessage(data.readLong(), data.readInt(), data.readInt(), data.readString(),
                        data.readInt(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            } else if (code == FIRST_CALL_TRANSACTION + 1) {
                data.enforceInterface(DESCRIPTOR);
                int version = getSdkVersion();
                reply.writeNoException();
                reply.writeInt(version);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushMessageHandler {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void getMessage(long id, int type, int status, String packageName, int ret,
                    String content, String description) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    data.writeInt(type);
                    data.writeInt(status);
                    data.writeString(packageName);
                    data.writeInt(ret);
                    data.writeString(content);
                    data.writeString(description);
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSdkVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
