package cn.dradaria.oauthsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A failed authorization: its code (e.g. "2000" no account app, "3010" cancelled) and message.
 */
public class OAuthError implements Parcelable {
    private final String errorCode;
    private final String errorMessage;
    private final String state;

    public OAuthError(String errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public OAuthError(String errorCode, String errorMessage, String state) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.state = state;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(state);
    }

    public static final Creator<OAuthError> CREATOR = new Creator<OAuthError>() {
        @Override
        public OAuthError createFromParcel(Parcel in) {
            return new OAuthError(in.readString(), in.readString(), in.readString());
        }

        @Override
        public OAuthError[] newArray(int size) {
            return new OAuthError[size];
        }
    };

    @Override
    public String toString() {
        return "OAuthError{" + errorCode + ", " + errorMessage + "}";
    }
}
