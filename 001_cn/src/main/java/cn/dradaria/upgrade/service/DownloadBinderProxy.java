package cn.dradaria.upgrade.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the upgrade service reports a download to its caller.
 */
public interface DownloadBinderProxy extends IInterface {
    void onStartDownload() throws RemoteException;

    void onResumeDownload() throws RemoteException;

    void onDownloadProgress(int progress) throws RemoteException;

    void onDownloadPause() throws RemoteException;

    void onDownloadError(int errorCode) throws RemoteException;

    void onDownloadComplete(String filePath, boolean isPatch) throws RemoteException;

    int onDownloadCallingPid() throws RemoteException;

    abstract class Stub extends Binder implements DownloadBinderProxy {
        private static final String DESCRIPTOR = "cn.dradaria.upgrade.service.DownloadBinderProxy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadBinderProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DownloadBinderProxy) {
                return (DownloadBinderProxy) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 6) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    onStartDownload();
                    break;
                case 1:
                    onResumeDownload();
                    break;
                case 2:
                    onDownloadProgress(data.readInt());
                    break;
                case 3:
                    onDownloadPause();
                    break;
                case 4:
                    onDownloadError(data.readInt());
                    break;
                case 5:
                    onDownloadComplete(data.readString(), data.readInt() != 0);
                    break;
                default:
                    reply.writeNoException();
                    reply.writeInt(onDownloadCallingPid());
                    return true;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DownloadBinderProxy {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int index, Integer intArg, String stringArg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (stringArg != null) {
                        data.writeString(stringArg);
                    }
                    if (intArg != null) {
                        data.writeInt(intArg);
                    }
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStartDownload() throws RemoteException {
                call(0, null, null).recycle();
            }

            @Override
            public void onResumeDownload() throws RemoteException {
                call(1, null, null).recycle();
            }

            @Override
            public void onDownloadProgress(int progress) throws RemoteException {
                call(2, progress, null).recycle();
            }

            @Override
            public void onDownloadPause() throws RemoteException {
                call(3, null, null).recycle();
            }

            @Override
            public void onDownloadError(int errorCode) throws RemoteException {
                call(4, errorCode, null).recycle();
            }

            @Override
            public void onDownloadComplete(String filePath, boolean isPatch) throws RemoteException {
                call(5, isPatch ? 1 : 0, filePath).recycle();
            }

            @Override
            public int onDownloadCallingPid() throws RemoteException {
                Parcel reply = call(6, null, null);
                int pid = reply.readInt();
                reply.recycle();
                return pid;
            }
        }
    }
}
