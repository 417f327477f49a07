/*
 * Defines the binder contract between a download service and its clients. A client passes the
 * service's IBinder to asInterface. In the same process it gets the Stub object itself. Otherwise
 * it gets a Proxy that writes each call into a Parcel, sends it with transact and reads the reply.
 * On the service side, onTransact checks the interface token, reads the arguments in the order the
 * Proxy wrote them, and calls the matching abstract method that a subclass implements. Proxy and
 * Stub must agree on each method's code and argument order, or a call reaches the wrong method or
 * misreads its data.
 */
package cn.dradaria.thememanager.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.data.StatisticsExtraData;

import java.util.List;

public interface IDownloadService extends IInterface {

    /**
     * Carried by code 1. A null bean is flagged with 0 and reaches the service as null.
     */
    void addDownload(DownloadBean downloadBean) throws RemoteException;

    /**
     * Carried by code 7, with the id sent as a plain string.
     */
    void removeDownload(String taskId) throws RemoteException;

    /**
     * Carried by code 2. The statistics object is optional and arrives as null when the caller
     * passes null.
     */
    void reportStart(String taskId, StatisticsExtraData statisticsExtraData) throws RemoteException;

    /**
     * Carried by code 6, with no arguments.
     */
    void cancelAll() throws RemoteException;

    /**
     * Carried by code 3, with the same optional statistics encoding as reportStart.
     */
    void reportPause(String taskId, StatisticsExtraData statisticsExtraData) throws RemoteException;

    /**
     * Carried by code 9; the service's int is written after the no-exception header.
     */
    int getDownloadState(String taskId) throws RemoteException;

    /**
     * Carried by code 10; the result is a single int.
     */
    int getDownloadStatus(String taskId) throws RemoteException;

    /**
     * Carried by code 11, with no arguments.
     */
    void pauseAll() throws RemoteException;

    /**
     * Carried by code 4, with the same optional statistics encoding as reportStart.
     */
    void reportFinish(String taskId, StatisticsExtraData statisticsExtraData) throws RemoteException;

    /**
     * Carried by code 13, with no arguments.
     */
    void clearAllDownloads() throws RemoteException;

    /**
     * Carried by code 12, with the id sent as a plain string.
     */
    void startDownload(String taskId) throws RemoteException;

    /**
     * Carried by code 8. Across processes the list is rebuilt from the reply, so the caller gets
     * new objects, not the service's own.
     */
    List<DownloadBean> getDownloadList() throws RemoteException;

    /**
     * Carried by code 5. The listener travels as a binder, so events the service sends through it
     * run in the caller's process.
     */
    void registerListener(IUIDownloadListener downloadListener) throws RemoteException;


    /**
     * Server side of the binder. The constants below are the wire codes. The proxy sends them, and
     * onTransact dispatches on the same constants.
     */
    abstract class IDownloadServiceStub extends Binder implements IDownloadService {
        /**
         * Written first in every request and checked by enforceInterface. It is also the key under
         * which attachInterface registers the local object. Client and service must use the same
         * string or every call is rejected.
         */
        private static final String DESCRIPTOR = "cn.dradaria.thememanager.download.IDownloadService";
        /**
         * Transaction codes shared by both sides: the Proxy sends one and onTransact switches on
         * it. Values start at 1, the first code Binder leaves for user calls, and stay clear of
         * INTERFACE_TRANSACTION. Which method a code carries is fixed by the switch, e.g. code 2
         * calls reportStart and code 6 calls cancelAll.
         */
        private static final int TRANSACTION_START_DOWNLOAD = 1;
        private static final int TRANSACTION_PAUSE_DOWNLOAD = 2;
        private static final int TRANSACTION_RESUME_DOWNLOAD = 3;
        private static final int TRANSACTION_CANCEL_DOWNLOAD = 4;
        private static final int TRANSACTION_SET_DOWNLOAD_LISTENER = 5;
        private static final int TRANSACTION_PAUSE_ALL_DOWNLOADS = 6;
        private static final int TRANSACTION_REMOVE_DOWNLOAD = 7;
        private static final int TRANSACTION_GET_DOWNLOAD_LIST = 8;
        private static final int TRANSACTION_GET_DOWNLOAD_STATE = 9;
        private static final int TRANSACTION_GET_DOWNLOAD_PROGRESS = 10;
        private static final int TRANSACTION_RESUME_ALL_DOWNLOADS = 11;
        private static final int TRANSACTION_RETRY_DOWNLOAD = 12;
        private static final int TRANSACTION_CANCEL_ALL_DOWNLOADS = 13;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface returns it. That lets
         * asInterface skip the Proxy within one process.
         */
        public IDownloadServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local object when the binder lives in
         * this process and implements the interface, and otherwise a new Proxy over the binder.
         */
        public static IDownloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (IDownloadService) (localInterface != null
                        && localInterface instanceof IDownloadService ? (IDownloadService) localInterface
                        : new IDownloadServiceStub.IDownloadServiceProxy(binder));
            }
        }

        /**
         * A Stub is its own binder; the Proxy returns the remote binder instead.
         */
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                // Answers the system's descriptor query about this binder without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_START_DOWNLOAD: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadBean downloadBean;
                    // A leading int says whether a bean follows: nonzero means one is in the
                    // parcel, and 0 means the caller passed null.
                    if (data.readInt() != 0) {
                        downloadBean = DownloadBean.CREATOR.createFromParcel(data);
                    } else {
                        downloadBean = null;
                    }

                    this.addDownload(downloadBean);
                    reply.writeNoException();
                    return true;
                }
                // Code 2 reads a task id plus an optional statistics object and passes them to
                // reportStart.
                case TRANSACTION_PAUSE_DOWNLOAD: {
                    data.enforceInterface(DESCRIPTOR);
                    String taskId = data.readString();
                    StatisticsExtraData extraData;
                    if (data.readInt() != 0) {
                        extraData = StatisticsExtraData.CREATOR.createFromParcel(data);
                    } else {
                        extraData = null;
                    }

                    this.reportStart(taskId, extraData);
                    reply.writeNoException();
                    return true;
                }
                // Code 3 reads the same layout as code 2 and passes it to reportPause.
                case TRANSACTION_RESUME_DOWNLOAD: {
                    data.enforceInterface(DESCRIPTOR);
                    String taskId = data.readString();
                    StatisticsExtraData extraData;
                    if (data.readInt() != 0) {
                        extraData = StatisticsExtraData.CREATOR.createFromParcel(data);
                    } else {
                        extraData = null;
                    }

                    this.reportPause(taskId, extraData);
                    reply.writeNoException();
                    return true;
                }
                // Code 4 reads the same layout and passes it to reportFinish.
                case TRANSACTION_CANCEL_DOWNLOAD: {
                    data.enforceInterface(DESCRIPTOR);
                    String taskId = data.readString();
                    StatisticsExtraData extraData;
                    if (data.readInt() != 0) {
                        extraData = StatisticsExtraData.CREATOR.createFromParcel(data);
                    } else {
                        extraData = null;
                    }

                    this.reportFinish(taskId, extraData);
                    reply.writeNoException();
                    return true;
                }
                // The listener arrives as a strong binder and is wrapped here. A listener from
                // another process becomes an IUIDownloadListener Proxy, and a null binder becomes
                // null.
                case TRANSACTION_SET_DOWNLOAD_LISTENER: {
                    data.enforceInterface(DESCRIPTOR);
                    this.registerListener(IUIDownloadListener.IUIDownloadListenerStub.asInterface(data
                            .readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Code 6 takes no arguments and calls cancelAll.
                case TRANSACTION_PAUSE_ALL_DOWNLOADS: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelAll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_REMOVE_DOWNLOAD: {
                    data.enforceInterface(DESCRIPTOR);
                    this.removeDownload(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_GET_DOWNLOAD_LIST: {
                    data.enforceInterface(DESCRIPTOR);
                    List list = this.getDownloadList();
                    reply.writeNoException();
                    // writeTypedList writes a -1 count for a null list, and the Proxy's
                    // createTypedArrayList reads that back as null rather than an empty list.
                    reply.writeTypedList(list);
                    return true;
                }
                case TRANSACTION_GET_DOWNLOAD_STATE: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int result goes after the no-exception header, the order in which the
                    // Proxy reads it.
                    int state = this.getDownloadState(data.readString());
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                case TRANSACTION_GET_DOWNLOAD_PROGRESS: {
                    data.enforceInterface(DESCRIPTOR);
                    // Code 10 calls getDownloadStatus and returns its int the same way as code 9.
                    int progress = this.getDownloadStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(progress);
                    return true;
                }
                // Code 11 takes no arguments and calls pauseAll.
                case TRANSACTION_RESUME_ALL_DOWNLOADS: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pauseAll();
                    reply.writeNoException();
                    return true;
                }
                // Code 12 reads one task id and calls startDownload.
                case TRANSACTION_RETRY_DOWNLOAD: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startDownload(data.readString());
                    reply.writeNoException();
                    return true;
                }
                // Code 13 takes no arguments and calls clearAllDownloads.
                case TRANSACTION_CANCEL_ALL_DOWNLOADS: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearAllDownloads();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }

        /**
         * Client side, used when the service is in another process. Each method takes two pooled
         * Parcels and writes the token and arguments. It calls transact with flag 0, so the call
         * blocks until the service replies, and rethrows any exception the service reported
         * through readException. Both parcels are recycled in finally, even when transact throws.
         */
        private static class IDownloadServiceProxy
                implements IDownloadService {
            private IBinder remote;

            IDownloadServiceProxy(IBinder binder) {
                this.remote = binder;
            }

            /**
             * The list is rebuilt from the reply with DownloadBean.CREATOR.
             */
            public List<DownloadBean> getDownloadList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                List<DownloadBean> result;
                try {
                    data.writeInterfaceToken(IDownloadServiceStub.DESCRIPTOR);
                    this.remote.transact(IDownloadServiceStub.TRANSACTION_GET_DOWNLOAD_LIST, data, reply, 0);
                    reply.readException();
                    result = reply.createTypedArrayList(DownloadBean.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public void registerListener(IUIDownloadListener downloadListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IDownloadServiceStub.DESCRIPTOR);
                    IBinder binder;
                    // A null listener is sent as a null binder, which the Stub turns back into
                    // null.
                    if (downloadListener != null) {
                        binder = downloadListener.asBinder();
                    } else {
                        binder = null;
                    }

                    data.writeStrongBinder(binder);
                    this.remote.transact(IDownloadServiceStub.TRANSACTION_SET_DOWNLOAD_LISTENER, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void addDownload(DownloadBean downloadBean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IDownloadServiceStub.DESCRIPTOR);
                    // The 1 or 0 flag must precede the bean because onTransact reads it first to
                    // decide whether to unparcel.
                    if (downloadBean != null) {
                        data.writeInt(1);
                        downloadBean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(IDownloadServiceStub.TRANSACTION_START_DOWNLOAD, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 7 with the task id.
             */
            public void removeDownload(String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IDownloadServiceStub.DESCRIPTOR);
                    data.writeString(taskId);
                    this.remote.transact(IDownloadServiceStub.TRANSACTION_REMOVE_DOWNLOAD, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Sends code 2. The first argument is written as the task id that the Stub reads.
             */
            public void reportStart(String value, StatisticsExtraData statisticsExtraData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    if (statisticsExtraData != null) {
                        data.writeInt(1);
                        statisticsExtraData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(IDownloadServiceStub.TRANSACTION_PAUSE_DOWNLOAD, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the remote binder, so writing this Proxy into a parcel passes along the
             * service's own object.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Sends code 9. The state is read only after readException returned without throwing.
             */
            public int getDownloadState(String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(IDownloadServiceStub.DESCRIPTOR);
                    data.writeString(taskId);
                    this.remote.transact(IDownloadServiceStub.TRANSACTION_GET_DOWNLOAD_STATE, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Sends code 6 with only the token.
             */
            public void cancelAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IDownloadServiceStub.DESCRIPTOR);
                    this.remote.transact(IDownloadServiceStub.TRANSACTION_PAUSE_ALL_DOWNLOADS, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Sends code 3 with the same layout as reportStart.
             */
            public void reportPause(String value, StatisticsExtraData statisticsExtraData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    if (statisticsExtraData != null) {
                        data.writeInt(1);
                        statisticsExtraData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(IDownloadServiceStub.TRANSACTION_RESUME_DOWNLOAD, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 10 and reads the int after the exception header.
             */
            public int getDownloadStatus(String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(IDownloadServiceStub.DESCRIPTOR);
                    data.writeString(taskId);
                    this.remote.transact(IDownloadServiceStub.TRANSACTION_GET_DOWNLOAD_PROGRESS, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Sends code 11 with only the token.
             */
            public void pauseAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IDownloadServiceStub.DESCRIPTOR);
                    this.remote.transact(IDownloadServiceStub.TRANSACTION_RESUME_ALL_DOWNLOADS, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Sends code 4 with the same layout as reportStart.
             */
            public void reportFinish(String value, StatisticsExtraData statisticsExtraData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    if (statisticsExtraData != null) {
                        data.writeInt(1);
                        statisticsExtraData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(IDownloadServiceStub.TRANSACTION_CANCEL_DOWNLOAD, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 13 with only the token.
             */
            public void clearAllDownloads() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IDownloadServiceStub.DESCRIPTOR);
                    this.remote.transact(IDownloadServiceStub.TRANSACTION_CANCEL_ALL_DOWNLOADS, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Sends code 12 with the task id.
             */
            public void startDownload(String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IDownloadServiceStub.DESCRIPTOR);
                    data.writeString(taskId);
                    this.remote.transact(IDownloadServiceStub.TRANSACTION_RETRY_DOWNLOAD, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
