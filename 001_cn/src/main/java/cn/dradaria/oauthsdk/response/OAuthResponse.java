/*
 * Wraps a binder-based IOAuthCallBack as a Parcelable OAuthCallBack, so it can travel in Intent
 * extras and forward each result to the callback's process. Each forwarding method skips a null
 * callback and prints and swallows RemoteException.
 */
package cn.dradaria.oauthsdk.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.oauthsdk.IOAuthCallBack;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.UserInfo;

public class OAuthResponse implements Parcelable, OAuthCallBack {

	private IOAuthCallBack callback;

	/**
	 * Unparcelling rebuilds the callback from the strong binder written by writeToParcel.
	 */
	private OAuthResponse(Parcel source) {
		callback = IOAuthCallBack.Stub.asInterface(source.readStrongBinder());
	}

	public OAuthResponse(IOAuthCallBack callback) {
		this.callback = callback;
	}

	@Override
	public void onError(OAuthError error) {
		try {
			if (callback != null) {
				callback.onError(error);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onToken(OAuthToken token) {
		try {
			if (callback != null) {
				callback.onToken(token);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStrongBinder(callback.asBinder());
	}

	/**
	 * Used by Android to recreate instances from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<OAuthResponse> CREATOR = new Parcelable.Creator<OAuthResponse>() {
		public OAuthResponse createFromParcel(Parcel source) {
			return new OAuthResponse(source);
		}

		public OAuthResponse[] newArray(int size) {
			return new OAuthResponse[size];
		}
	};

	@Override
	public void onUserInfo(UserInfo info) {
		try {
			if (callback != null) {
				callback.onUserInfo(info);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
