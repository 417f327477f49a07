package cn.dradaria.neopush.service.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The push service's binder: the stored messages an app asks for (a clicked one, the
 * pass-through list).
 */
public interface INBPushService extends IInterface {
    Bundle getClickedMessage(long messageId, String packageName) throws RemoteException;

    Bundle getPassthroughMessageList(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements INBPushService {
        private static final String DESCRIPTOR = "cn.dradaria.neopush.service.aidl.INBPushService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INBPushService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INBPushService ? (INBPushService) local : new Proxy(binder);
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
            Bundle result;
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                result = getClickedMessage(data.readLong(), data.readString());
            } else if (code == FIRST_CALL_TRANSACTION + 1) {
                data.enforceInterface(DESCRIPTOR);
                result = getPassthroughMessageList(data.readString());
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeBundle(result);
            return true;
        }

        private static class Proxy implements INBPushService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Bundle call(int code, Long id, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (id != null) {
                        data.writeLong(id);
                    }
                    data.writeString(packageName);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readBundle(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getClickedMessage(long messageId, String packageName) throws RemoteException {
                return call(FIRST_CALL_TRANSACTION, messageId, packageName);
            }

            @Override
            public Bundle getPassthroughMessageList(String packageName) throws RemoteException {
                return call(FIRST_CALL_TRANSACTION + 1, null, packageName);
            }
        }
    }
}
