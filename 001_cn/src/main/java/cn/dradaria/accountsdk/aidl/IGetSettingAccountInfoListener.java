/*
 * Sends setting-account information, or an error code and message, from one process to another
 * over Binder. Stub.asInterface gives callers a Proxy for a remote binder, and each Proxy method
 * writes the interface token and its arguments into a Parcel, transacts, and rethrows any remote
 * exception. The receiving side extends Stub; its onTransact checks the token, reads the arguments
 * in write order and calls the implementation. A SettingAccountInfo goes behind a presence flag so
 * that null survives the trip. DESCRIPTOR and both codes must agree on the two ends.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetSettingAccountInfoListener extends IInterface {
	
	public static abstract class Stub extends Binder implements
			IGetSettingAccountInfoListener {
		
		private static class Proxy implements IGetSettingAccountInfoListener {
			
			private IBinder ibinder;
			
			Proxy(IBinder ibinder) {
				this.ibinder = ibinder;
			}
			
			@Override
			public IBinder asBinder() {
				return ibinder;
			}
			
			@Override
			public void onSettingAccountReceived(SettingAccountInfo ai)
					throws RemoteException {
				
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					parcel.writeInterfaceToken(IGetSettingAccountInfoListener.DESCRIPTOR);
					
					// The payload is 1 followed by writeToParcel output, or just 0 for null.
					// onTransact reads the flag first and only then calls
					// SettingAccountInfo.CREATOR, so createFromParcel must mirror writeToParcel.
					if (ai != null) {
						parcel.writeInt(1);
						ai.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}

					ibinder.transact(
							IGetSettingAccountInfoListener.Stub.TRANSACTION_onSettingAccountReceived,
							parcel, reply, 0);
					
					// Turns an exception that the receiver wrote into the reply back into an
					// exception thrown here.
					reply.readException();
					
				} finally {
					reply.recycle();
					parcel.recycle();
				}
			}
			
			
			@Override
			public void onSettingAccountError(int errorCode, String errorMsg)
					throws RemoteException {
				
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					parcel.writeInterfaceToken(IGetSettingAccountInfoListener.DESCRIPTOR);
					
					// The int is written before the string; onTransact reads them in that order.
					parcel.writeInt(errorCode);
					
					parcel.writeString(errorMsg);

					ibinder.transact(
							IGetSettingAccountInfoListener.Stub.TRANSACTION_onSettingAccountError,
							parcel, reply, 0);
					
					reply.readException();
					
				} finally {
					reply.recycle();
					parcel.recycle();
				}
			}
		}
		
		/**
		 * Codes 1 and 2 pick the branch in onTransact and must be the same in both processes.
		 */
		private static final int TRANSACTION_onSettingAccountReceived = 0x00000001;
		
		private static final int TRANSACTION_onSettingAccountError = 0x00000002;
		
		public Stub() {
			attachInterface(this, IGetSettingAccountInfoListener.DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the Stub itself if the binder is local to this process,
		 * and otherwise a new Proxy.
		 */
		public static IGetSettingAccountInfoListener asInterface(IBinder iBinder) {

			if (iBinder == null) {
				return null;
			}

			IInterface target = iBinder
					.queryLocalInterface(IGetSettingAccountInfoListener.DESCRIPTOR);

			if (target != null && target instanceof IGetSettingAccountInfoListener) {
				return (IGetSettingAccountInfoListener) target;
			}

			return new Proxy(iBinder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {

			case INTERFACE_TRANSACTION:
				reply.writeString(IGetSettingAccountInfoListener.DESCRIPTOR);
				return true;

			case TRANSACTION_onSettingAccountReceived: {

				// enforceInterface throws a SecurityException when the token differs from
				// DESCRIPTOR, so mismatched requests never reach the implementation.
				data.enforceInterface(IGetSettingAccountInfoListener.DESCRIPTOR);
				
				SettingAccountInfo info = null;

				// A zero flag leaves info null, and that null is passed on as is.
				if (data.readInt() != 0) {
					info = SettingAccountInfo.CREATOR.createFromParcel(data);
				}
				
				onSettingAccountReceived(info);

				reply.writeNoException();

				return true;
			}
			case TRANSACTION_onSettingAccountError:{
                
				data.enforceInterface(IGetSettingAccountInfoListener.DESCRIPTOR);
				
				int errorCode = data.readInt();
				
				String errorMsg = data.readString();
				
				onSettingAccountError(errorCode, errorMsg);

				reply.writeNoException();

				return true;
			}
			}

			// Unhandled codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

	}

	static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.IGetSettingAccountInfoListener";
	
	public void onSettingAccountReceived(SettingAccountInfo info)
			throws RemoteException;
	
	public void onSettingAccountError(int errorCode, String errorMsg)
			throws RemoteException;
}
