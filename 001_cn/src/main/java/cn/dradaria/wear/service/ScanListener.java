/*
 * Defines a Binder interface for scan callbacks in the AIDL style. ScanListenerStub is the
 * receiving side: it unpacks transaction codes 1 to 4 into onScanStart, onProgress, onResult and
 * onError. ScanListenerProxy is the sending side and packs the same arguments into Parcels. Both
 * sides write and check the same descriptor string, so the codes and argument order in onTransact
 * and in each proxy method must stay in step. Every proxy call blocks until the remote side
 * replies, and rethrows a remote exception through readException.
 */
package cn.dradaria.wear.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.wear.model.scan.NBScanResult;

import java.util.List;

public interface ScanListener extends IInterface
{

    /**
     * Subclasses implement the four callbacks. The constructor registers this object under the
     * descriptor, so queryLocalInterface can find it within the same process.
     */
    abstract class ScanListenerStub extends Binder implements ScanListener
    {
        public ScanListenerStub()
        {
            attachInterface(this, "cn.dradaria.wear.service.ScanListenerProxy");
        }


        /**
         * Returns null for a null binder, and the object itself when the binder lives in this
         * process and implements ScanListener. Otherwise it returns a proxy that forwards calls
         * over Binder.
         */
        public static ScanListener asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("cn.dradaria.wear.service.ScanListenerProxy");

            if ((iInterface != null) && ((iInterface instanceof ScanListener)))
            {
                return (ScanListener) iInterface;
            }
            return new ScanListenerProxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case checks the interface token before reading, and reads the arguments in the
         * order the proxy wrote them. It then writes a no-exception header into reply, so the
         * proxy's readException returns normally.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case 1:
                    data.enforceInterface("cn.dradaria.wear.service.ScanListenerProxy");

                    onScanStart(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("cn.dradaria.wear.service.ScanListenerProxy");

                    onProgress(data.readDouble());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("cn.dradaria.wear.service.ScanListenerProxy");

                    // createTypedArrayList rebuilds each NBScanResult with its CREATOR. The list
                    // is null if the sender wrote a null list.
                    onResult(data.createTypedArrayList(cn.dradaria.wear.model.scan.NBScanResult.CREATOR));
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("cn.dradaria.wear.service.ScanListenerProxy");
                    onError(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query, and does so without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("cn.dradaria.wear.service.ScanListenerProxy");
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used when asInterface finds no local ScanListener for the binder. It holds the remote
         * IBinder and sends each call as a transaction.
         */
        private static class ScanListenerProxy implements ScanListener
        {

            private IBinder remote;

            ScanListenerProxy(IBinder obj)
            {
                remote = obj;
            }

            public void onScanStart(String workId) throws RemoteException
            {
                // One Parcel carries the arguments and one the reply. Both are recycled in
                // finally, even when transact throws.
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("cn.dradaria.wear.service.ScanListenerProxy");
                    localParcel1.writeString(workId);
                    // Flag 0 makes this a blocking call. Code 1 must match case 1 in onTransact.
                    remote.transact(1, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onProgress(double progress) throws RemoteException
            {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("cn.dradaria.wear.service.ScanListenerProxy");
                    localParcel1.writeDouble(progress);
                    remote.transact(2, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onResult(List<cn.dradaria.wear.model.scan.NBScanResult> result) throws RemoteException
            {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("cn.dradaria.wear.service.ScanListenerProxy");
                    // writeTypedList pairs with createTypedArrayList in case 3, and writes each
                    // NBScanResult through its own Parcelable code.
                    localParcel1.writeTypedList(result);
                    remote.transact(3, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public IBinder asBinder()
            {
                // Returns the remote binder, not this proxy, so the proxy's asBinder is the binder
                // it wraps.
                return remote;
            }

            @Override
            public void onError(String reason) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("cn.dradaria.wear.service.ScanListenerProxy");
                    localParcel1.writeString(reason);
                    // Code 4 must match case 4 in onTransact.
                    remote.transact(4, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }
    }


    /**
     * The transaction codes 1 to 4 follow the order of these four declarations.
     */
    void onScanStart(String workId) throws RemoteException;

    void onProgress(double progress) throws RemoteException;

    void onResult(List<NBScanResult> result) throws RemoteException;

    void onError(String reason) throws RemoteException;
}
