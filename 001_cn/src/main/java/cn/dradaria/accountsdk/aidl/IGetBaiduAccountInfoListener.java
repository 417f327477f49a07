/*
 * Passes the result of an account authorization between processes over Binder. Success carries a
 * token, a user name and a user id, failure carries a message, and a third call signals completion
 * with no arguments. A caller with a remote IBinder gets a Proxy through Stub.asInterface. Each
 * Proxy method writes the interface token and its strings into a Parcel, transacts with code 1, 2
 * or 3, and rethrows any exception carried back in the reply. The receiver extends Stub;
 * onTransact verifies the token, reads the strings in the same order and calls the implementation.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 账号部分定义AIDL接口文档
 */
public interface IGetBaiduAccountInfoListener extends IInterface {
	public static abstract class Stub extends Binder implements
			IGetBaiduAccountInfoListener {

		private static class Proxy implements IGetBaiduAccountInfoListener {

			private IBinder ibinder;

			Proxy(IBinder ibinder) {
				this.ibinder = ibinder;
			}

			@Override
			public IBinder asBinder() {
				return ibinder;
			}

			@Override
			public void onBaiduAccountInfo(String token, String username,
					String userid) throws RemoteException {

				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					parcel
							.writeInterfaceToken(IGetBaiduAccountInfoListener.DESCRIPTOR);

					// The strings are written as token, username, userid. onTransact reads three
					// strings in that order and passes them by position, so reordering either side
					// silently swaps the values.
					parcel.writeString(token);

					parcel.writeString(username);

					parcel.writeString(userid);

					ibinder
							.transact(
									IGetBaiduAccountInfoListener.Stub.TRANSACTION_onBaiduAccountInfo,
									parcel, reply, 0);

					reply.readException();

				} finally {
					// Both parcels are recycled in finally, whether the call returns or throws.
					reply.recycle();
					parcel.recycle();
				}
			}

			@Override
			public void onBaiduAuthFailed(String errorMsg)
					throws RemoteException {

				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					parcel
							.writeInterfaceToken(IGetBaiduAccountInfoListener.DESCRIPTOR);

					parcel.writeString(errorMsg);

					ibinder
							.transact(
									IGetBaiduAccountInfoListener.Stub.TRANSACTION_onBaiduAuthFailed,
									parcel, reply, 0);

					reply.readException();

				} finally {
					reply.recycle();
					parcel.recycle();
				}
			}

			@Override
			public void onBaiduAuthCompleted() throws RemoteException {

				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					// The token is written even though there are no arguments, because onTransact
					// calls enforceInterface for this code too.
					parcel.writeInterfaceToken(IGetBaiduAccountInfoListener.DESCRIPTOR);

					ibinder.transact(
							IGetBaiduAccountInfoListener.Stub.TRANSACTION_onBaiduAuthCompleted,
							parcel, reply, 0);

					reply.readException();

				} finally {
					reply.recycle();
					parcel.recycle();
				}
			}
		}

		/**
		 * Codes 1 to 3 select the onTransact branch and form the wire contract, so a new method
		 * needs a new code on both sides.
		 */
		private static final int TRANSACTION_onBaiduAccountInfo = 0x00000001;

		private static final int TRANSACTION_onBaiduAuthFailed = 0x00000002;

		private static final int TRANSACTION_onBaiduAuthCompleted = 0x00000003;

		public Stub() {
			attachInterface(this,
					IGetBaiduAccountInfoListener.DESCRIPTOR);
		}

		/**
		 * Returns null for null, the local Stub when the binder belongs to this process, and
		 * otherwise a new Proxy around the binder.
		 */
		public static IGetBaiduAccountInfoListener asInterface(
				IBinder iBinder) {

			if (iBinder == null) {
				return null;
			}

			IInterface target = iBinder
					.queryLocalInterface(IGetBaiduAccountInfoListener.DESCRIPTOR);

			if (target != null
					&& target instanceof IGetBaiduAccountInfoListener) {
				return (IGetBaiduAccountInfoListener) target;
			}

			return new Proxy(iBinder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {

			case INTERFACE_TRANSACTION:
				reply.writeString(IGetBaiduAccountInfoListener.DESCRIPTOR);
				return true;

			case TRANSACTION_onBaiduAccountInfo: {

				// Stub.DESCRIPTOR resolves to the interface's DESCRIPTOR, the same value that the
				// Proxy writes with writeInterfaceToken.
				data.enforceInterface(Stub.DESCRIPTOR);

				// Java evaluates arguments left to right, so the first readString yields the
				// token, the second the user name and the third the user id.
				onBaiduAccountInfo(data.readString(), data.readString(), data
						.readString());

				reply.writeNoException();

				return true;
			}

			case TRANSACTION_onBaiduAuthFailed: {
				data.enforceInterface(Stub.DESCRIPTOR);

				onBaiduAuthFailed(data.readString());

				reply.writeNoException();

				return true;
			}

			case TRANSACTION_onBaiduAuthCompleted: {
				data.enforceInterface(Stub.DESCRIPTOR);

				// Nothing follows the token in this request, so the method is called directly
				// after the check.
				onBaiduAuthCompleted();

				reply.writeNoException();

				return true;
			}

			}

			// Any other code goes to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

	}

	static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.IGetBaiduAccountInfoListener";

	public void onBaiduAccountInfo(String token, String userName, String userid)
			throws RemoteException;

	public void onBaiduAuthFailed(String errorMsg) throws RemoteException;

	public void onBaiduAuthCompleted() throws RemoteException;
}
