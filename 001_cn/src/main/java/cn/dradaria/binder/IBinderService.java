/*
 * Defines a Binder interface with one call that maps an integer service id to an IBinder. Stub is
 * the receiving side: a subclass implements queryService, and onTransact unpacks incoming parcels
 * into that call. asInterface hands callers either the local Stub itself or a Proxy that writes
 * the id into a parcel and sends it through the binder.
 */
package cn.dradaria.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderService extends IInterface{
    IBinder queryService(int serviceId) throws RemoteException;


    public static abstract class Stub extends Binder implements IBinderService{

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            switch (code) {

                // Answers the framework's descriptor query with DESCRIPTOR, so the remote side can
                // check which interface it reached.
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case Stub.TRANSACTION_queryService: {
                    // Rejects a parcel whose interface token differs from DESCRIPTOR; reads must
                    // follow the Proxy's write order, token first and then the int.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    android.os.IBinder _result = queryService(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it to same-process callers without parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBinderService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBinderService))) {
                return ((IBinderService) iin);
            }
            return new Proxy(obj);
        }

        static final int TRANSACTION_queryService = IBinder.FIRST_CALL_TRANSACTION + 0;

        private static class Proxy implements IBinderService {
            private IBinder binder;

            Proxy(IBinder binder){
                this.binder=binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public IBinder queryService(int serviceId) throws RemoteException {
                Parcel data= Parcel.obtain();
                Parcel reply= Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceId);
                    binder.transact(Stub.TRANSACTION_queryService,data,reply,0);
                    // Rethrows any exception the remote side wrote before the binder result is
                    // read; the finally block recycles both parcels on every path.
                    reply.readException();
                    return reply.readStrongBinder();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "cn.dradaria.binder.IBinderService";

    }
}
