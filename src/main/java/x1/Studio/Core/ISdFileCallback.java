/*
 * Delivers two one-way callbacks over Binder, each carrying a single String. Proxy writes the
 * token and the string under its code, and Stub.onTransact checks the token, reads the string and
 * calls the matching abstract method. Both methods have the same shape and differ only in
 * transaction code, so a mixed-up code would call the other handler without any error.
 */
package x1.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISdFileCallback extends IInterface
{
    public static abstract class Stub
            extends Binder
            implements ISdFileCallback {

        /**
         * Interface token written by Proxy and enforced in onTransact.
         */
        private static final String DESCRIPTOR = "x1.Studio.Core.ISdFileCallback";

        /**
         * GetLanSdFileListCallBack is FIRST_CALL_TRANSACTION and GetWanSdFileListCallBack is the
         * next code; since both carry one String, only these numbers tell the two calls apart.
         */
        static final int TRANSACTION_GetLanSdFileListCallBack = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_GetWanSdFileListCallBack = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null, the local object found under DESCRIPTOR, or a Proxy around a remote
         * Binder.
         */
        public static ISdFileCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISdFileCallback))) {
                return ((ISdFileCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true after handling the descriptor query or either callback code, and delegates
         * any other code to Binder.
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
                case TRANSACTION_GetLanSdFileListCallBack: {
                    data.enforceInterface(descriptor);
                    // Throws SecurityException if the token does not match; otherwise reads the
                    // single String the Proxy wrote.
                    GetLanSdFileListCallBack(data.readString());
                    return true;
                }

                case TRANSACTION_GetWanSdFileListCallBack: {
                    data.enforceInterface(descriptor);
                    GetWanSdFileListCallBack(data.readString());
                    return true;
                }

                default:
                    break;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy
                implements ISdFileCallback {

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
            public void GetLanSdFileListCallBack(String fileList) throws RemoteException {
                // The Parcel comes from a pool and is recycled in finally whether or not transact
                // succeeds.
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileList);

                    // One-way transaction with a null reply: the caller does not wait and gets no
                    // result.
                    mRemote.transact(
                            Stub.TRANSACTION_GetLanSdFileListCallBack,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void GetWanSdFileListCallBack(String fileList) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileList);

                    mRemote.transact(
                            Stub.TRANSACTION_GetWanSdFileListCallBack,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }
    }

    public abstract void GetLanSdFileListCallBack(String fileList) throws RemoteException;

    public abstract void GetWanSdFileListCallBack(String fileList) throws RemoteException;

}
