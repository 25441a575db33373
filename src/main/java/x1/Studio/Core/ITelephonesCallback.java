/*
 * Defines a one-way Binder callback that delivers a single string for the LAN case or the WAN
 * case, possibly from another process. A caller gets an ITelephonesCallback through
 * Stub.asInterface. In the same process this returns the receiver's Stub directly. Otherwise it
 * returns a Proxy, which packs the string into a Parcel and sends it with a transaction code. On
 * the receiving side, Stub.onTransact checks the interface token, reads the string back and calls
 * the matching abstract method, which a subclass of Stub implements.
 */
package x1.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITelephonesCallback  extends IInterface
{
    // 继承IInterface
    public static abstract class Stub
            extends Binder
            implements ITelephonesCallback {

        // 继承自IInterface，所以stub里也要写相同的接口方法
        // 用于识别得到的binder是否为同一进程

        private static final String DESCRIPTOR = "x1.Studio.Core.ITelephonesCallback";

        //同样Transact业务号,作为业务标志
        static final int TRANSACTION_GetLanTelephonesCallBack = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, and Proxy and Stub must agree on them.
         * Renumbering or reordering them routes calls to the wrong method between processes built
         * with different numbering.
         */
        static final int TRANSACTION_GetWanTelephonesCallBack = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface in the same process find this
         * object, so asInterface returns it instead of wrapping it in a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, not a Proxy.
         */
        public static ITelephonesCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            //查找本地binder
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            //如果是本进程,则为生成的stub类
            if (((iin != null) && (iin instanceof ITelephonesCallback))) {
                return ((ITelephonesCallback) iin);
            }
            //否则为proxy类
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
                // Answers the platform's descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }

            switch (code) {
                // 下面各case的接口名称和跟Proxy类一致
                case TRANSACTION_GetLanTelephonesCallBack: {
                    // Rejects the Parcel unless it starts with the same interface token that both
                    // Proxy methods write first.
                    data.enforceInterface(descriptor);
                    GetLanTelephonesCallBack(data.readString());
                    return true;
                }

                case TRANSACTION_GetWanTelephonesCallBack: {
                    data.enforceInterface(descriptor);
                    GetWanTelephonesCallBack(data.readString());
                    return true;
                }

                default:
                    break;
            }

            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // Stub的内部类,proxy端实现类,用于远程操作而需相同的接口


        private static class Proxy
                implements ITelephonesCallback {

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
            public void GetLanTelephonesCallBack(String str) throws RemoteException {
                Parcel data = Parcel.obtain();

                // FLAG_ONEWAY makes transact return without waiting, so no reply Parcel is passed
                // and nothing the receiver throws comes back here. The finally block recycles the
                // Parcel even if transact throws.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);

                    mRemote.transact(
                            Stub.TRANSACTION_GetLanTelephonesCallBack,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void GetWanTelephonesCallBack(String str) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);

                    mRemote.transact(
                            Stub.TRANSACTION_GetWanTelephonesCallBack,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }
        
    }

    public abstract void GetLanTelephonesCallBack(String str) throws RemoteException;

    public abstract void GetWanTelephonesCallBack(String str) throws RemoteException;
}
