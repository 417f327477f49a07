/*
 * Delivers account information, or an error code and message, from one process to another over
 * Binder. The Proxy that Stub.asInterface returns for a remote binder flattens each call into a
 * Parcel, transacts it and rethrows any remote exception. The receiver extends Stub, and its
 * onTransact checks the token, rebuilds the arguments in the order they were written and passes
 * them on. A SystemAccountInfo is sent behind a presence flag so that null can cross the boundary.
 * DESCRIPTOR and both codes must match on the two ends.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetAccountInfoListener extends IInterface {
	
	public static abstract class Stub extends Binder implements
			IGetAccountInfoListener {
		
		private static class Proxy implements IGetAccountInfoListener {
			
			private IBinder ibinder;
			
			Proxy(IBinder ibinder) {
				this.ibinder = ibinder;
			}
			
			@Override
			public IBinder asBinder() {
				return ibinder;
			}
			
			@Override
			public void onAccountInfoReceived(SystemAccountInfo ai)
					throws RemoteException {
				
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					parcel.writeInterfaceToken(IGetAccountInfoListener.DESCRIPTOR);
					
					// The layout is 1 followed by the object's own writeToParcel output, or just 0
					// for null. onTransact reads this flag before calling
					// SystemAccountInfo.CREATOR, so createFromParcel must read exactly what
					// writeToParcel writes.
					if (ai != null) {
						parcel.writeInt(1);
						ai.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}

					ibinder.transact(
							IGetAccountInfoListener.Stub.TRANSACTION_onAccountInfoReceived,
							parcel, reply, 0);
					
					reply.readException();
					
				} finally {
					reply.recycle();
					parcel.recycle();
				}
			}
			
			
			@Override
			public void onAccountInfoError(int errorCode, String errorMsg)
					throws RemoteException {
				
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					parcel.writeInterfaceToken(IGetAccountInfoListener.DESCRIPTOR);
					
					// errorCode goes before errorMsg, and onTransact reads them in that same
					// order; changing the order on only one side would misread the payload.
					parcel.writeInt(errorCode);
					
					parcel.writeString(errorMsg);

					ibinder.transact(
							IGetAccountInfoListener.Stub.TRANSACTION_onAccountInfoError,
							parcel, reply, 0);
					
					reply.readException();
					
				} finally {
					reply.recycle();
					parcel.recycle();
				}
			}
		}
		
		/**
		 * Codes 1 and 2 select the onTransact branch and form the wire contract with the other
		 * process.
		 */
		private static final int TRANSACTION_onAccountInfoReceived = 0x00000001;
		
		private static final int TRANSACTION_onAccountInfoError = 0x00000002;
		
		public Stub() {
			attachInterface(this, IGetAccountInfoListener.DESCRIPTOR);
		}

		/**
		 * Gives null for a null binder, the local Stub itself when the binder is in this process,
		 * and otherwise a new Proxy.
		 */
		public static IGetAccountInfoListener asInterface(IBinder iBinder) {

			if (iBinder == null) {
				return null;
			}

			IInterface target = iBinder
					.queryLocalInterface(IGetAccountInfoListener.DESCRIPTOR);

			if (target != null && target instanceof IGetAccountInfoListener) {
				return (IGetAccountInfoListener) target;
			}

			return new Proxy(iBinder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {

			case INTERFACE_TRANSACTION:
				reply.writeString(IGetAccountInfoListener.DESCRIPTOR);
				return true;

			case TRANSACTION_onAccountInfoReceived: {

				// enforceInterface rejects, with a SecurityException, a request whose token is not
				// DESCRIPTOR, before any argument is read.
				data.enforceInterface(IGetAccountInfoListener.DESCRIPTOR);
				
				// Stays null when the sender's flag was 0, so the implementation receives null
				// rather than an empty object.
				SystemAccountInfo info = null;

				if (data.readInt() != 0) {
					info = SystemAccountInfo.CREATOR.createFromParcel(data);
				}
				
				onAccountInfoReceived(info);

				reply.writeNoException();

				return true;
			}
			case TRANSACTION_onAccountInfoError:{
                
				data.enforceInterface(IGetAccountInfoListener.DESCRIPTOR);
				
				int errorCode = data.readInt();
				
				String errorMsg = data.readString();
				
				onAccountInfoError(errorCode, errorMsg);

				reply.writeNoException();

				return true;
			}
			}

			// Codes not handled above fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

	}

	static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.IGetAccountInfoListener";
	
	public void onAccountInfoReceived(SystemAccountInfo ai)
			throws RemoteException;
	
	public void onAccountInfoError(int errorCode, String errorMsg)
			throws RemoteException;
}
