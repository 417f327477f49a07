/*
 * Binder contract through which a download service pushes progress and error events for a task id
 * back to a UI client. The client subclasses the Stub and hands it to
 * IDownloadService.registerListener. The service wraps the received binder with asInterface and
 * calls onProgress or onError. The Proxy turns these into transactions 1 and 2, which the client's
 * onTransact dispatches to its own methods. The argument order written by the Proxy and read by
 * onTransact must stay the same.
 */
package cn.dradaria.thememanager.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUIDownloadListener extends IInterface {

    void onError(String id, int code) throws RemoteException;

    void onProgress(String id, float currentSize, float totalSize, long speed) throws RemoteException;

    abstract class IUIDownloadListenerStub extends Binder implements IUIDownloadListener {

        /**
         * Both sides must use this token; enforceInterface rejects any request written with
         * another.
         */
        private static final String DESCRIPTOR = "cn.dradaria.thememanager.download.IUIDownloadListener";
        private static final int TRANSACTION_ON_ERROR = 1;
        private static final int TRANSACTION_ON_PROGRESS = 2;

        public IUIDownloadListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in, null out. A binder from this process yields the listener object itself, so
         * calls skip parceling entirely.
         */
        public static IUIDownloadListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (IUIDownloadListener) (localInterface != null
                        && localInterface instanceof IUIDownloadListener ? (IUIDownloadListener) localInterface
                        : new IUIDownloadListenerStub.IUIDownloadListenerProxy(binder));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_ON_ERROR: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the id and then the int code, the order the Proxy writes them.
                    this.onError(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_ON_PROGRESS: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the two floats are read as
                    // current size then total size, matching the Proxy's write order.
                    this.onProgress(data.readString(), data.readFloat(), data.readFloat(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }


        private static class IUIDownloadListenerProxy  implements IUIDownloadListener {

            private IBinder remote;

            IUIDownloadListenerProxy(IBinder binder) {
                this.remote = binder;
            }


            @Override
            public void onError(String id, int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    data.writeInt(code);
                    // Flag 0 makes each event a blocking call, so the sender waits until the
                    // client's method returns.
                    this.remote.transact(TRANSACTION_ON_ERROR, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(String id, float currentSize, float totalSize, long speed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    data.writeFloat(currentSize);
                    data.writeFloat(totalSize);
                    data.writeLong(speed);
                    this.remote.transact(TRANSACTION_ON_PROGRESS, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }

    }

}
