/*
 * Defines a Binder interface of thirteen calls about themes, with a Proxy that marshals each call
 * into a Parcel and a Stub whose onTransact unmarshals it and calls the abstract method on the
 * implementing subclass. Each call has its own transaction code from 1 to 13, and the Proxy and
 * Stub must write and read every argument in the same order under the same code, or the other side
 * reads the wrong values. Clients get a Proxy through Stub.asInterface; a service implements the
 * interface methods in a Stub subclass. ThemeTrialInfo arguments travel as a presence flag
 * followed by the object's own parcel form.
 */
package cn.dradaria.theme.apply;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IThemeApplyService extends IInterface {

    public static abstract class Stub extends Binder implements IThemeApplyService {

        /**
         * Client side: every method obtains two pooled Parcels, writes the descriptor token then
         * its arguments, blocks on transact with flags 0, rethrows any remote exception via
         * readException, reads the result, and recycles both parcels in finally.
         */
        private static class Proxy implements IThemeApplyService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Code 6 carries themeType, themeId and notifyXSpace as int, String, int; case 6 in
             * onTransact reads them back in that order and the int it gets back is returned as is.
             */
            public int applyTheme(int themeType, String themeId, int notifyXSpace)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    data.writeInt(themeType);
                    data.writeString(themeId);
                    data.writeInt(notifyXSpace);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 9 carries themeId, subThemeType and the path array; writeStringArray also
             * records a null array, so case 9 rebuilds either null or an array of the same length
             * with createStringArray.
             */
            public int applyThemeFiles(String themeId, int subThemeType, String[] filePaths)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    data.writeString(themeId);
                    data.writeInt(subThemeType);
                    data.writeStringArray(filePaths);
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The Proxy is only a wrapper; its binder identity is the remote IBinder it was built
             * with.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * A leading int marks whether a ThemeTrialInfo follows: 1 then the object's
             * writeToParcel output, or 0 alone for null; case 11 checks that int before calling
             * CREATOR, so a null argument arrives as null.
             */
            public int cancelTrial(ThemeTrialInfo themeInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    if (themeInfo != null) {
                        data.writeInt(1);
                        themeInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 2 sends themeId before flag, matching the readString then readInt order in case
             * 2.
             */
            public int checkThemeState(String themeId, int flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    data.writeString(themeId);
                    data.writeInt(flag);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 8 writes the source array before the destination array; case 8's two
             * createStringArray calls rely on that order to tell them apart.
             */
            public int copyThemeFiles(String[] sourcePaths, String[] destPaths)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    data.writeStringArray(sourcePaths);
                    data.writeStringArray(destPaths);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 4, with the id as the only argument after the token.
             */
            public int getThemeState(String themeId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    data.writeString(themeId);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 3 sends only the interface token; the remote side supplies the int.
             */
            public int getVersionCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 13; the reply is a string list written by writeStringList in case 13 and
             * rebuilt here as a new list, or null if the service returned null.
             */
            public List<String> getThemeList(int themeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    data.writeInt(themeType);
                    this.mRemote.transact(13, data, reply, 0);
                    reply.readException();
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 5 sends its single string argument after the token.
             */
            public int queryThemeStatus(String themeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    data.writeString(themeType);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 1 sends the listener's binder, or a null binder when listener is null; case 1
             * turns it back into a listener through IThemeApplyListener.Stub.asInterface, which
             * gives null for a null binder. The reply carries only the exception status.
             */
            public void registerListener(IThemeApplyListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 12 writes the id list with writeStringList; case 12 receives a new list built
             * by createStringArrayList, not the caller's object.
             */
            public int removeThemes(List<String> themeIdList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    data.writeStringList(themeIdList);
                    this.mRemote.transact(12, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10 uses the same presence-flag layout as cancelTrial.
             */
            public int startTrial(ThemeTrialInfo themeInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    if (themeInfo != null) {
                        data.writeInt(1);
                        themeInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 7, laid out like code 5: the token followed by one string.
             */
            public int verifyTheme(String themeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.dradaria.theme.apply.IThemeApplyService");
                    data.writeString(themeType);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder; a binder whose local interface for this descriptor is an
         * IThemeApplyService is returned directly without marshalling, and any other binder is
         * wrapped in a new Proxy on each call.
         */
        public static IThemeApplyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("cn.dradaria.theme.apply.IThemeApplyService");
            if (iin == null || !(iin instanceof IThemeApplyService)) {
                return new Proxy(obj);
            }
            return (IThemeApplyService) iin;
        }

        /**
         * Dispatches by transaction code: each case first checks the interface token with
         * enforceInterface, which throws on a mismatch, reads the arguments in the order the
         * matching Proxy method wrote them, calls the implementation, then writes the no-exception
         * marker before any result, which is the order readException and the result read expect on
         * the Proxy side.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // _arg0 is shared by cases 10 and 11 and stays null unless the presence flag read
            // there is nonzero.
            ThemeTrialInfo _arg0 = null;
            int _result;
            switch (code) {
                case 1:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    registerListener(
                            cn.dradaria.theme.apply.IThemeApplyListener.Stub.asInterface(data
                                    .readStrongBinder()));
                    // No result follows the marker here because registerListener returns nothing.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    _result = checkThemeState(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 3:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    _result = getVersionCode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 4:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    _result = getThemeState(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 5:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    _result = queryThemeStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 6:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    // Java evaluates arguments left to right, so the int, string, int reads line
                    // up with the Proxy's writes for code 6.
                    _result = applyTheme(data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 7:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    _result = verifyTheme(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 8:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    // The first array read is the source paths, the second the destinations.
                    _result = copyThemeFiles(data.createStringArray(), data.createStringArray());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 9:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    _result = applyThemeFiles(data.readString(), data.readInt(),
                            data.createStringArray());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 10:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    // Example: a Proxy call with null writes only 0, so this branch is skipped and
                    // startTrial receives null; with an object it writes 1 followed by the
                    // object's fields, which CREATOR reads.
                    if (data.readInt() != 0) {
                        _arg0 = ThemeTrialInfo.CREATOR.createFromParcel(data);
                    }
                    _result = startTrial(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 11:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    if (data.readInt() != 0) {
                        _arg0 = ThemeTrialInfo.CREATOR.createFromParcel(data);
                    }
                    _result = cancelTrial(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 12:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    _result = removeThemes(data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 13:
                    data.enforceInterface("cn.dradaria.theme.apply.IThemeApplyService");
                    // The list result needs its own variable since _result is an int; a null list
                    // is written as a length of -1 and comes back to the Proxy as null.
                    List<String> _result2 = getThemeList(data.readInt());
                    reply.writeNoException();
                    reply.writeStringList(_result2);
                    return true;
                // For this code the Stub answers with the descriptor string only, without
                // enforceInterface or calling any method.
                case 1598968902:
                    reply.writeString("cn.dradaria.theme.apply.IThemeApplyService");
                    return true;
                default:
                    // Unknown codes go to Binder's own onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    int applyTheme(int themeType, String themeId, int notifyXSpace) throws RemoteException;

    int applyThemeFiles(String themeId, int subThemeType, String[] filePaths) throws RemoteException;

    int cancelTrial(ThemeTrialInfo themeInfo) throws RemoteException;

    int checkThemeState(String themeId, int flag) throws RemoteException;

    int copyThemeFiles(String[] sourcePaths, String[] destPaths) throws RemoteException;

    int getThemeState(String themeId) throws RemoteException;

    int getVersionCode() throws RemoteException;

    List<String> getThemeList(int themeType) throws RemoteException;

    int queryThemeStatus(String themeId) throws RemoteException;

    /**
     * A listener registered from another process reaches the implementation as a Proxy, so calling
     * onApplied on it is itself a Binder transaction.
     */
    void registerListener(IThemeApplyListener listener) throws RemoteException;

    int removeThemes(List<String> themeIdList) throws RemoteException;

    /**
     * A null themeInfo is allowed on the wire and reaches the implementation as null.
     */
    int startTrial(ThemeTrialInfo themeInfo) throws RemoteException;

    int verifyTheme(String themeId) throws RemoteException;
}
