/*
 * Returns third-party binding information, or an error code and message, from one process to
 * another over Binder. For a remote binder, Stub.asInterface gives the caller a Proxy that writes
 * the interface token and arguments into a Parcel, transacts, and rethrows any exception in the
 * reply. The receiver extends Stub, and its onTransact checks the token, rebuilds the arguments in
 * the order they were written and calls the implementation. A ThirdAccountBindInfo is preceded by
 * a presence flag so that null can be sent. DESCRIPTOR and the codes form the shared contract.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetThirdBindInfoListener extends IInterface {
	
	public static abstract class Stub extends Binder implements
			IGetThirdBindInfoListener {
		
		private static class Proxy implements IGetThirdBindInfoListener {
			
			private IBinder ibinder;
			
			Proxy(IBinder ibinder) {
				this.ibinder = ibinder;
			}
			
			@Override
			public IBinder asBinder() {
				return ibinder;
			}
			
			@Override
			public void onThirdBindInfoReceived(ThirdAccountBindInfo info)
					throws RemoteException {
				
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					parcel.writeInterfaceToken(IGetThirdBindInfoListener.DESCRIPTOR);
					
					// The layout is 1 plus the object's writeToParcel output, or 0 alone for null.
					// onTransact checks this flag before calling ThirdAccountBindInfo.CREATOR, so
					// the two must read and write the same fields.
					if (info != null) {
						parcel.writeInt(1);
						info.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}

					ibinder.transact(
							IGetThirdBindInfoListener.Stub.TRANSACTION_onThirdBindInfoReceived,
							parcel, reply, 0);
					
					reply.readException();
					
				} finally {
					// The parcels go back to the pool in finally, even if transact throws.
					reply.recycle();
					parcel.recycle();
				}
			}
			
			
			@Override
			public void onThirdBindError(int errorCode, String errorMsg)
					throws RemoteException {
				
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					parcel.writeInterfaceToken(IGetThirdBindInfoListener.DESCRIPTOR);
					
					// The error code is written before the message, matching the read order in
					// onTransact.
					parcel.writeInt(errorCode);
					
					parcel.writeString(errorMsg);

					ibinder.transact(
							IGetThirdBindInfoListener.Stub.TRANSACTION_onThirdBindError,
							parcel, reply, 0);
					
					reply.readException();
					
				} finally {
					reply.recycle();
					parcel.recycle();
				}
			}
		}
		
		/**
		 * Codes 1 and 2 select the onTransact branch; renumbering them on one side only would call
		 * the wrong method.
		 */
		private static final int TRANSACTION_onThirdBindInfoReceived = 0x00000001;
		
		private static final int TRANSACTION_onThirdBindError = 0x00000002;
		
		public Stub() {
			attachInterface(this, IGetThirdBindInfoListener.DESCRIPTOR);
		}

		/**
		 * Returns null for null, the local Stub for a binder in this process, and otherwise a new
		 * Proxy.
		 */
		public static IGetThirdBindInfoListener asInterface(IBinder iBinder) {

			if (iBinder == null) {
				return null;
			}

			IInterface target = iBinder
					.queryLocalInterface(IGetThirdBindInfoListener.DESCRIPTOR);

			if (target != null && target instanceof IGetThirdBindInfoListener) {
				return (IGetThirdBindInfoListener) target;
			}

			return new Proxy(iBinder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {

			case INTERFACE_TRANSACTION:
				reply.writeString(IGetThirdBindInfoListener.DESCRIPTOR);
				return true;

			case TRANSACTION_onThirdBindInfoReceived: {

				// A token other than DESCRIPTOR makes enforceInterface throw a SecurityException
				// before any data is read.
				data.enforceInterface(IGetThirdBindInfoListener.DESCRIPTOR);
				
				ThirdAccountBindInfo info = null;

				// A zero flag means the sender passed null, so info stays null.
				if (data.readInt() != 0) {
					info = ThirdAccountBindInfo.CREATOR.createFromParcel(data);
				}
				
				onThirdBindInfoReceived(info);

				reply.writeNoException();

				return true;
			}
			case TRANSACTION_onThirdBindError:{
                
				data.enforceInterface(IGetThirdBindInfoListener.DESCRIPTOR);
				
				int errorCode = data.readInt();
				
				String errorMsg = data.readString();
				
				onThirdBindError(errorCode, errorMsg);

				reply.writeNoException();

				return true;
			}
			}

			// Any other code falls back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

	}

	static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.IGetThirdBindInfoListener";
	
	public void onThirdBindInfoReceived(ThirdAccountBindInfo info)
			throws RemoteException;
	
	public void onThirdBindError(int errorCode, String errorMsg)
			throws RemoteException;
}
