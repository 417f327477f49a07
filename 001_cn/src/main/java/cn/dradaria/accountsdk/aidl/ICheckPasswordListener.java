/*
 * Reports the outcome of a password check from one process to another over Binder, either as a
 * boolean result or as a text message. Senders wrap a remote IBinder with Stub.asInterface and
 * call the Proxy. The Proxy writes the interface token and the argument into a Parcel, transacts,
 * and rethrows any remote exception. The receiver extends Stub; its onTransact checks the token,
 * reads the argument back and calls the implementation. DESCRIPTOR and both codes must match on
 * each end.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICheckPasswordListener extends IInterface {
	
	public static abstract class Stub extends Binder implements
			ICheckPasswordListener {
		
		private static class Proxy implements ICheckPasswordListener {
			
			private IBinder ibinder;
			
			Proxy(IBinder ibinder) {
				this.ibinder = ibinder;
			}
			
			@Override
			public IBinder asBinder() {
				return ibinder;
			}
			
			@Override
			public void onCheckResult(boolean result)
					throws RemoteException {
				
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					parcel.writeInterfaceToken(ICheckPasswordListener.DESCRIPTOR);
					
					// Booleans travel as an int, with true as 1 and false as 0. onTransact treats
					// any nonzero value as true, so a 5 written by another sender still reads as
					// true.
					parcel.writeInt(result == true ? 1 : 0);

					ibinder.transact(
							ICheckPasswordListener.Stub.TRANSACTION_onCheckResult,
							parcel, reply, 0);
					
					reply.readException();
					
				} finally {
					// Both parcels come from a shared pool and are returned in finally, so they
					// are recycled even when transact or readException throws.
					reply.recycle();
					parcel.recycle();
				}
			}
			
            @Override
            public void onCheckMessage(String content) throws RemoteException {
				
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					parcel.writeInterfaceToken(ICheckPasswordListener.DESCRIPTOR);
					
					parcel.writeString(content);

					ibinder.transact(
							ICheckPasswordListener.Stub.TRANSACTION_onCheckMessage,
							parcel, reply, 0);
					
					reply.readException();
					
				} finally {
					reply.recycle();
					parcel.recycle();
				}
			}
		}
		
		/**
		 * Codes 1 and 2 select the onTransact branch and have to be identical in sender and
		 * receiver.
		 */
		private static final int TRANSACTION_onCheckResult = 0x00000001;
		
        private static final int TRANSACTION_onCheckMessage = 0x00000002;
		
		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// can find it within the same process.
			attachInterface(this, ICheckPasswordListener.DESCRIPTOR);
		}

		/**
		 * Gives null for a null binder, the local Stub when the binder lives in this process, and
		 * otherwise a new Proxy.
		 */
		public static ICheckPasswordListener asInterface(IBinder iBinder) {

			if (iBinder == null) {
				return null;
			}

			IInterface target = iBinder
					.queryLocalInterface(ICheckPasswordListener.DESCRIPTOR);

			if (target != null && target instanceof ICheckPasswordListener) {
				return (ICheckPasswordListener) target;
			}

			return new Proxy(iBinder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {

			// Answers the framework's descriptor query without calling the implementation.
			case INTERFACE_TRANSACTION:
				reply.writeString(ICheckPasswordListener.DESCRIPTOR);
				return true;

			case TRANSACTION_onCheckResult: {

				data.enforceInterface(ICheckPasswordListener.DESCRIPTOR);

				onCheckResult((data.readInt() != 0));

				reply.writeNoException();

				return true;
			}
			
            case TRANSACTION_onCheckMessage: {
				
				data.enforceInterface(ICheckPasswordListener.DESCRIPTOR);
				
				onCheckMessage(data.readString());

				reply.writeNoException();

				return true;
			}
			}

			return super.onTransact(code, data, reply, flags);
		}

	}
	
	static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.ICheckPasswordListener";
	
	public void onCheckResult(boolean result) throws RemoteException;
	
	public void onCheckMessage(String content) throws RemoteException;
}
