/*
 * Carries one-way callbacks across a Binder boundary. A sender gets an ILanServiceCallback from
 * Stub.asInterface, and each Proxy method writes the interface token and its arguments into a
 * Parcel and sends it under a fixed transaction code. On the receiving side, Stub.onTransact
 * matches that code, checks the token, reads the arguments back in the same order and calls the
 * abstract method a subclass implements. Every call goes out with FLAG_ONEWAY, so no reply is
 * written and the sender does not wait for the handler.
 */
package x1.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILanServiceCallback extends IInterface
{
    public static abstract class Stub
            extends Binder
            implements ILanServiceCallback {

        /**
         * Token written first by every Proxy call and checked by onTransact; a Parcel carrying a
         * different token is rejected, so both ends must use the same descriptor.
         */
        private static final String DESCRIPTOR = "x1.Studio.Core.ILanServiceCallback";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION, so GetDeviceListCallBack is
         * FIRST_CALL_TRANSACTION and GetTelephoneInfo is FIRST_CALL_TRANSACTION + 6; changing a
         * number on one side only would route calls to the wrong handler.
         */
        static final int TRANSACTION_GetDeviceListCallBack = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_GetWifiInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_GetAlarmMail = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_GetMenCiValue = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_GetMenCiStatus = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_GetNasParam = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_GetTelephoneInfo = (IBinder.FIRST_CALL_TRANSACTION + 6);

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface on this Binder finds it,
         * which lets asInterface return it directly instead of wrapping it in a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null Binder, the local object when queryLocalInterface finds one of
         * this type, and otherwise a new Proxy that marshals every call through the Binder.
         */
        public static ILanServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local object of another type from being cast; such an
            // object falls through to a Proxy instead.
            if (((iin != null) && (iin instanceof ILanServiceCallback))) {
                return ((ILanServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches by transaction code, returning true for each code handled here and passing
         * any other code to Binder.onTransact.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;

            switch (code) {
                // Answers the descriptor query by writing DESCRIPTOR into reply; no other case
                // here writes to reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }

            switch (code) {
                case TRANSACTION_GetDeviceListCallBack: {
                    // Throws SecurityException when the token in data differs from DESCRIPTOR, so
                    // the handler below runs only for Parcels written for this interface.
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the two readInt calls yield hkid
                    // then channelCount, and the four readString calls yield devid, devType,
                    // audioType and name, matching the write order in Proxy.GetDeviceListCallBack.
                    GetDeviceListCallBack(data.readInt(), data.readInt(), data.readString(), data.readString(), data.readString(), data.readString());
                    return true;
                }

                case TRANSACTION_GetWifiInfo: {
                    data.enforceInterface(descriptor);
                    GetWifiInfo(data.readString());
                    return true;
                }

                case TRANSACTION_GetAlarmMail: {
                    data.enforceInterface(descriptor);
                    GetAlarmMail(data.readString());
                    return true;
                }

                case TRANSACTION_GetMenCiValue: {
                    data.enforceInterface(descriptor);
                    GetMenCiValue(data.readInt());
                    return true;
                }

                case TRANSACTION_GetMenCiStatus: {
                    data.enforceInterface(descriptor);
                    GetMenCiStatus(data.readInt());
                    return true;
                }

                case TRANSACTION_GetNasParam: {
                    data.enforceInterface(descriptor);
                    GetNasParam(data.readString());
                    return true;
                }

                case TRANSACTION_GetTelephoneInfo: {
                    data.enforceInterface(descriptor);
                    GetTelephoneInfo(data.readString());
                    return true;
                }

                default:
                    break;
            }

            // Codes not matched above go to Binder, which handles its own system codes and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sender-side implementation that forwards each call to mRemote and holds no other state.
         */
        private static class Proxy
                implements ILanServiceCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void GetDeviceListCallBack(int hkid, int channelCount, String devid, String devType, String audioType, String name) throws RemoteException {
                // Parcels come from a shared pool; the finally block returns this one through
                // recycle even when transact throws RemoteException.
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(hkid);
                    data.writeInt(channelCount);
                    data.writeString(devid);
                    data.writeString(devType);
                    data.writeString(audioType);
                    data.writeString(name);

                    // FLAG_ONEWAY with a null reply makes the call asynchronous: transact returns
                    // without waiting for the handler, and nothing the handler does is reported
                    // back.
                    mRemote.transact(
                            Stub.TRANSACTION_GetDeviceListCallBack,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void GetWifiInfo(String list) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(list);

                    mRemote.transact(
                            Stub.TRANSACTION_GetWifiInfo,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void GetAlarmMail(String mail) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mail);

                    mRemote.transact(
                            Stub.TRANSACTION_GetAlarmMail,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void GetMenCiValue(int value) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);

                    mRemote.transact(
                            Stub.TRANSACTION_GetMenCiValue,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void GetMenCiStatus(int status) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);

                    mRemote.transact(
                            Stub.TRANSACTION_GetMenCiStatus,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void GetNasParam(String param) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(param);

                    mRemote.transact(
                            Stub.TRANSACTION_GetNasParam,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void GetTelephoneInfo(String info) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(info);

                    mRemote.transact(
                            Stub.TRANSACTION_GetTelephoneInfo,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }
    }

    /**
     * Each abstract method is both the handler a Stub subclass implements and the call a Proxy
     * marshals; adding one needs a new transaction code, a case in onTransact and a Proxy body.
     */
    public abstract void GetDeviceListCallBack(int hkid, int channelCount, String devid, String devType, String audioType, String name) throws RemoteException;

    public abstract void GetWifiInfo(String list) throws RemoteException;

    public abstract void GetAlarmMail(String mail) throws RemoteException;

    public abstract void GetMenCiValue(int value) throws RemoteException;

    public abstract void GetMenCiStatus(int status) throws RemoteException;

    public abstract void GetNasParam(String param) throws RemoteException;

    public abstract void GetTelephoneInfo(String info) throws RemoteException;

}
