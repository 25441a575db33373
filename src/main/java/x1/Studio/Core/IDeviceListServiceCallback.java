/*
 * Binder interface for five device-list events a service sends to a client: disconnection, a
 * terminal online or offline, a login elsewhere, and a new list. Stub is the receiving side;
 * onTransact checks the interface token and calls the abstract method that matches each code.
 * Proxy is the sending side; each method writes only the token and fires a one-way transaction, so
 * calls carry no arguments and wait for no reply. asInterface chooses between them by whether the
 * binder lives in this process.
 */
package x1.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceListServiceCallback extends IInterface
{
    /**
     * A client subclasses this, as Main does for its DeviceListCallback before handing it to the
     * service's registerCallback.
     */
    public static abstract class Stub
            extends Binder
            implements IDeviceListServiceCallback {

        /**
         * Written as the token by Proxy and checked by Stub; if the two differ, enforceInterface
         * rejects the call.
         */
        private static final String DESCRIPTOR = "x1.Studio.Core.IDeviceListServiceCallback";

        /**
         * Codes are numbered in declaration order from FIRST_CALL_TRANSACTION, 1, so Disconnection
         * is 1 and GetDeviceListCallBack is 5. Sender and receiver must agree on them.
         */
        static final int TRANSACTION_Disconnection = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_TerminalOnlineCallBack = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_TerminalOfflineCallBack = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_LoggedInElsewhere = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_GetDeviceListCallBack = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            // Records this object as the local implementation for DESCRIPTOR, which is what
            // queryLocalInterface later finds.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceListServiceCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // In this process the binder is the Stub itself, so the caller gets the object
            // directly and calls skip Parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDeviceListServiceCallback))) {
                return ((IDeviceListServiceCallback) iin);
            }
            // A binder from another process is wrapped, and every call is sent through it as a
            // transaction.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;

            switch (code) {
                // INTERFACE_TRANSACTION is the system's query for the descriptor, answered before
                // any method code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }

            switch (code) {
                case TRANSACTION_Disconnection: {
                    // enforceInterface reads the token Proxy wrote and throws if it names another
                    // interface; nothing follows it, as these calls take no arguments.
                    data.enforceInterface(descriptor);
                    Disconnection();
                    // Returning true marks the code as handled; no reply is written, matching the
                    // one-way send.
                    return true;
                }

                case TRANSACTION_TerminalOnlineCallBack: {
                    data.enforceInterface(descriptor);
                    TerminalOnlineCallBack();
                    return true;
                }

                case TRANSACTION_TerminalOfflineCallBack: {
                    data.enforceInterface(descriptor);
                    TerminalOfflineCallBack();
                    return true;
                }

                case TRANSACTION_LoggedInElsewhere: {
                    data.enforceInterface(descriptor);
                    LoggedInElsewhere();
                    return true;
                }

                case TRANSACTION_GetDeviceListCallBack: {
                    data.enforceInterface(descriptor);
                    GetDeviceListCallBack();
                    return true;
                }

                default:
                    // Codes outside the five fall through to Binder's own handling, which returns
                    // false for any it does not know.
                    break;
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side for a binder in another process; it holds only that remote binder.
         */
        private static class Proxy
                implements IDeviceListServiceCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing the proxy on still refers to the same
                // remote callback.
                return mRemote;
            }

            /**
             * Not part of the interface; it reports the same descriptor the Stub checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void Disconnection() throws RemoteException {
                // The parcel comes from the pool, and the finally block recycles it even when
                // transact throws.
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // FLAG_ONEWAY returns without waiting for the receiver's method, so the reply
                    // is null and exceptions thrown there never come back here.
                    mRemote.transact(
                            Stub.TRANSACTION_Disconnection,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void TerminalOnlineCallBack() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Same token-only one-way send as Disconnection, under this method's own code.
                    mRemote.transact(
                            Stub.TRANSACTION_TerminalOnlineCallBack,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void TerminalOfflineCallBack() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Same one-way send, with the offline code.
                    mRemote.transact(
                            Stub.TRANSACTION_TerminalOfflineCallBack,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void LoggedInElsewhere() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Same one-way send, with the logged-in-elsewhere code.
                    mRemote.transact(
                            Stub.TRANSACTION_LoggedInElsewhere,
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
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Same one-way send, with the list code.
                    mRemote.transact(
                            Stub.TRANSACTION_GetDeviceListCallBack,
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
     * Called from another process, these run on one of the receiver's binder threads rather than
     * its main thread; called in-process, they run on the caller's thread.
     */
    public abstract void Disconnection() throws RemoteException;

    public abstract void TerminalOnlineCallBack() throws RemoteException;

    public abstract void TerminalOfflineCallBack() throws RemoteException;

    public abstract void LoggedInElsewhere() throws RemoteException;

    /**
     * Carries no list; Main answers it by rebuilding the online page from the service's cache.
     */
    public abstract void GetDeviceListCallBack() throws RemoteException;

}
