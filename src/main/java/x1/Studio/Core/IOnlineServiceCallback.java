/*
 * Sends six kinds of one-way notifications over Binder. A Proxy obtained from Stub.asInterface
 * writes the token and any argument into a pooled Parcel and transacts under a fixed code.
 * Stub.onTransact checks the token, reads the argument back and calls the abstract method a
 * subclass implements. The sender never receives a reply, so results travel only as arguments,
 * such as the int passed to LoginCallBack.
 */
package x1.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnlineServiceCallback extends IInterface
{
    public static abstract class Stub
            extends Binder
            implements IOnlineServiceCallback {

        /**
         * Token written by every Proxy call and enforced by onTransact; both ends must use the
         * same value.
         */
        private static final String DESCRIPTOR = "x1.Studio.Core.IOnlineServiceCallback";

        /**
         * Sequential codes from FIRST_CALL_TRANSACTION + 0 for LoginCallBack to + 5 for
         * GetPushInfo; Proxy and Stub share these constants, so their order fixes the dispatch.
         */
        static final int TRANSACTION_LoginCallBack = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_GetDeviceListCallBack = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_RegionMonServerCallBack = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_GetMenCiValue = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_GetMenCiStatus = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_GetPushInfo = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives back the local object when queryLocalInterface finds one of this type, a Proxy for
         * any other Binder, and null for a null Binder.
         */
        public static IOnlineServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IOnlineServiceCallback))) {
                return ((IOnlineServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Writes the descriptor for INTERFACE_TRANSACTION, handles the six codes below and returns
         * true for each, and leaves any other code to Binder.onTransact.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }

            switch (code) {
                case TRANSACTION_LoginCallBack: {
                    // A token mismatch makes enforceInterface throw SecurityException before
                    // LoginCallBack is reached.
                    data.enforceInterface(descriptor);
                    LoginCallBack(data.readInt());
                    return true;
                }

                case TRANSACTION_GetDeviceListCallBack: {
                    data.enforceInterface(descriptor);
                    // Nothing is read after the token because Proxy.GetDeviceListCallBack writes
                    // only the token; the call carries no data and acts purely as a signal.
                    GetDeviceListCallBack();
                    return true;
                }

                case TRANSACTION_RegionMonServerCallBack: {
                    data.enforceInterface(descriptor);
                    RegionMonServerCallBack(data.readInt());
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

                case TRANSACTION_GetPushInfo: {
                    data.enforceInterface(descriptor);
                    GetPushInfo(data.readString());
                    return true;
                }

                default:
                    break;
            }

            // Binder handles its own system codes here and returns false for any other code.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy
                implements IOnlineServiceCallback {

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
            public void LoginCallBack(int result) throws RemoteException {
                // The Parcel is taken from a pool and handed back in finally, including when
                // transact throws.
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);

                    // Sent one-way with a null reply, so transact returns without waiting and the
                    // handler cannot report back through this call.
                    mRemote.transact(
                            Stub.TRANSACTION_LoginCallBack,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void GetDeviceListCallBack() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    // Only the token is written, which is all onTransact reads for this code.
                    data.writeInterfaceToken(DESCRIPTOR);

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
            public void RegionMonServerCallBack(int result) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);

                    mRemote.transact(
                            Stub.TRANSACTION_RegionMonServerCallBack,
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
            public void GetPushInfo(String info) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(info);

                    mRemote.transact(
                            Stub.TRANSACTION_GetPushInfo,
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
     * Implemented by a Stub subclass on the receiving side; the order of reads in onTransact and
     * writes in the matching Proxy method must stay in step with these signatures.
     */
    public abstract void LoginCallBack(int result) throws RemoteException;

    public abstract void GetDeviceListCallBack() throws RemoteException;

    public abstract void RegionMonServerCallBack(int result) throws RemoteException;

    public abstract void GetMenCiValue(int value) throws RemoteException;

    public abstract void GetMenCiStatus(int status) throws RemoteException;

    public abstract void GetPushInfo(String info) throws RemoteException;

}
