/*
 * Defines a single one-way Binder callback that carries an int result. Proxy writes the token and
 * the int under FIRST_CALL_TRANSACTION, and Stub.onTransact checks the token, reads the int and
 * calls GetAccessResultCallBack on the subclass.
 */
package x1.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISetAccessCallback extends IInterface
{
    public static abstract class Stub
            extends Binder
            implements ISetAccessCallback {

        /**
         * Token written by Proxy and checked by enforceInterface in onTransact.
         */
        private static final String DESCRIPTOR = "x1.Studio.Core.ISetAccessCallback";

        /**
         * The only callback code, so onTransact sends every other code except the descriptor query
         * to Binder.
         */
        static final int TRANSACTION_GetAccessResultCallBack = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null, the local object found under DESCRIPTOR, or a new Proxy for a remote
         * Binder.
         */
        public static ISetAccessCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISetAccessCallback))) {
                return ((ISetAccessCallback) iin);
            }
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }

            switch (code) {
                case TRANSACTION_GetAccessResultCallBack: {
                    // Throws SecurityException on a token mismatch, then reads the int the Proxy
                    // wrote.
                    data.enforceInterface(descriptor);
                    GetAccessResultCallBack(data.readInt());
                    return true;
                }

                default:
                    break;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy
                implements ISetAccessCallback {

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
            public void GetAccessResultCallBack(int result) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);

                    // Sent with FLAG_ONEWAY and a null reply, so the call returns without waiting
                    // for the handler.
                    mRemote.transact(
                            Stub.TRANSACTION_GetAccessResultCallBack,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }
    }

    public abstract void GetAccessResultCallBack(int result) throws RemoteException;

}
