/*
 * Carries two string callbacks from one process to another over Binder. A caller wraps a remote
 * IBinder with Stub.asInterface and calls the returned Proxy, which writes the interface token and
 * the string into a Parcel and waits for the reply. The receiving side extends Stub; its
 * onTransact checks the token, reads the string and calls the implementation. DESCRIPTOR and the
 * two transaction codes form the contract that both ends must share.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppWebSynLoginListener extends IInterface {

	public static abstract class Stub extends Binder implements
			IAppWebSynLoginListener {

		private static class Proxy implements IAppWebSynLoginListener {

			/**
			 * Remote binder that every call is sent through; asBinder hands back this same object,
			 * so the proxy can be passed on as a binder again.
			 */
			private IBinder ibinder;

			Proxy(IBinder ibinder) {
				this.ibinder = ibinder;
			}

			@Override
			public IBinder asBinder() {
				return ibinder;
			}

			@Override
			public void onCookieReceived(String cookie) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					// The token must be written before the string, because onTransact calls
					// enforceInterface before it reads the argument.
					parcel.writeInterfaceToken(IAppWebSynLoginListener.DESCRIPTOR);

					parcel.writeString(cookie);

					ibinder.transact(IAppWebSynLoginListener.Stub.TRANSACTION_onCookieReceived,
									 parcel, reply, 0);

					// Rethrows on this side any exception that the remote onTransact recorded in
					// the reply; flag 0 makes transact wait for that reply.
					reply.readException();

				} finally {
					reply.recycle();
					parcel.recycle();
				}
			}

			@Override
			public void onTokenReceived(String cookie) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					parcel.writeInterfaceToken(IAppWebSynLoginListener.DESCRIPTOR);

					parcel.writeString(cookie);

					ibinder.transact(IAppWebSynLoginListener.Stub.TRANSACTION_onTokenReceived,
									 parcel, reply, 0);

					reply.readException();

				} finally {
					reply.recycle();
					parcel.recycle();
				}
			}
		}

		/**
		 * Codes 1 and 2 choose the branch in onTransact and are part of the wire contract, so they
		 * must change on both sides together.
		 */
		private static final int TRANSACTION_onCookieReceived = 0x00000001;

        private static final int TRANSACTION_onTokenReceived = 0x00000002;

		public Stub() {
			attachInterface(this, IAppWebSynLoginListener.DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. A binder from this process returns the Stub itself, so
		 * calls skip parceling; any other binder is wrapped in a new Proxy.
		 */
		public static IAppWebSynLoginListener asInterface(IBinder iBinder) {

			if (iBinder == null) {
				return null;
			}

			IInterface target = iBinder
					.queryLocalInterface(IAppWebSynLoginListener.DESCRIPTOR);

			if (target != null && target instanceof IAppWebSynLoginListener) {
				return (IAppWebSynLoginListener) target;
			}

			return new Proxy(iBinder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {

			case INTERFACE_TRANSACTION:
				reply.writeString(IAppWebSynLoginListener.DESCRIPTOR);
				return true;

			case TRANSACTION_onCookieReceived: {

				data.enforceInterface(IAppWebSynLoginListener.DESCRIPTOR);

				onCookieReceived(data.readString());

				reply.writeNoException();

				return true;
			} 
			
				case TRANSACTION_onTokenReceived: {

				data.enforceInterface(IAppWebSynLoginListener.DESCRIPTOR);

				onTokenReceived(data.readString());

				reply.writeNoException();

				return true;
			}
			}

			// Unknown codes go to Binder's default handling, which does not call either method.
			return super.onTransact(code, data, reply, flags);
		}

	}

	static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.IAppWebSynLoginListener";

	public void onCookieReceived(String cookie) throws RemoteException;

    public void onTokenReceived(String cookie) throws RemoteException;
	

}
