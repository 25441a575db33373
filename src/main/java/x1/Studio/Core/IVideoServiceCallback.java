/*
 * Defines the one-way Binder callback through which invite results, video frames, stored-video
 * frames, session events and audio results reach a client, possibly in another process.
 * Stub.asInterface hands back the local Stub in the same process, or a Proxy otherwise. Each Proxy
 * method writes the interface token and its arguments into a Parcel and sends it with its own
 * transaction code. Stub.onTransact checks the token, reads the values in the same order and calls
 * the abstract method that a Stub subclass implements. Every call is one-way, so senders never
 * wait for the receiver and get no result back.
 */
package x1.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVideoServiceCallback extends IInterface
{
    // 继承IInterface
    public static abstract class Stub
            extends Binder
            implements IVideoServiceCallback {

        // 继承自IInterface，所以stub里也要写相同的接口方法
        // 用于识别得到的binder是否为同一进程

        private static final String DESCRIPTOR = "x1.Studio.Core.IVideoServiceCallback";

        //同样Transact业务号,作为业务标志
        static final int TRANSACTION_GetDoInviteCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * The eight codes are numbered from FIRST_CALL_TRANSACTION and must match between Proxy
         * and Stub. Shifting or reusing a number sends a call to the wrong method, which then
         * reads the Parcel with the wrong layout.
         */
        static final int TRANSACTION_GetDataCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_GetSdDataCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_Disconnection = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_LoggedInElsewhere = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_TerminalOfflineCallBack = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_GetDoAudioInviteCallback = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_AudioSayCallback = (IBinder.FIRST_CALL_TRANSACTION + 7);

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface find this object, so same-process
         * callers bypass the Parcel path entirely.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. Otherwise the result is the local implementation if it is of
         * this type, else a Proxy wrapping the remote binder.
         */
        public static IVideoServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            //查找本地binder
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            //如果是本进程,则为生成的stub类
            if (((iin != null) && (iin instanceof IVideoServiceCallback))) {
                return ((IVideoServiceCallback) iin);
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
                case TRANSACTION_GetDoInviteCallback: {
                    // enforceInterface rejects a Parcel whose leading token is not this
                    // descriptor.
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the reads run in the Proxy's
                    // write order: h, a boolean sent as an int where any nonzero value is true,
                    // msg, then result.
                    GetDoInviteCallback(data.readInt(),(data.readInt() != 0),data.readString(), data.readInt());
                    return true;
                }
                case TRANSACTION_GetDataCallback: {
                    data.enforceInterface(descriptor);
                    // Reads id, size, the byte array, then encode, resolution, iFrame, turnType
                    // and time. createByteArray reads the length that writeByteArray stored and
                    // then the bytes, giving null for a null array. size travels as its own int,
                    // ahead of the array.
                    GetDataCallback(data.readString(), data.readInt(),data.createByteArray(), data.readInt(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt());
                    return true;
                }

                case TRANSACTION_GetSdDataCallback: {
                    data.enforceInterface(descriptor);
                    // Uses the same layout as GetDataCallback, without the leading id and the
                    // trailing time.
                    GetSdDataCallback(data.readInt(),data.createByteArray(), data.readInt(), data.readInt(), data.readInt(),
                            data.readInt());
                    return true;
                }
                case TRANSACTION_Disconnection: {
                    data.enforceInterface(descriptor);
                    // Disconnection and LoggedInElsewhere carry only the token, so nothing is read
                    // after the check.
                    Disconnection();
                    return true;
                }
                case TRANSACTION_LoggedInElsewhere: {
                    data.enforceInterface(descriptor);
                    LoggedInElsewhere();
                    return true;
                }
                case TRANSACTION_TerminalOfflineCallBack: {
                    data.enforceInterface(descriptor);
                    TerminalOfflineCallBack(data.readString());
                    return true;
                }
                case TRANSACTION_GetDoAudioInviteCallback: {
                    data.enforceInterface(descriptor);
                    // Both audio callbacks read a boolean sent as an int, then a string.
                    GetDoAudioInviteCallback(data.readInt()!=0,data.readString());
                    return true;
                }
                case TRANSACTION_AudioSayCallback: {
                    data.enforceInterface(descriptor);
                    AudioSayCallback(data.readInt()!=0,data.readString());
                    return true;
                }
                default:
                    break;
            }

            // Unrecognised codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // Stub的内部类,proxy端实现类,用于远程操作而需相同的接口


        private static class Proxy
                implements IVideoServiceCallback {

            /**
             * The remote binder that every Proxy call transacts on.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, whereas Stub.asBinder returns the Stub itself.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            /**
             * The write order here must match the reads in onTransact exactly; any change on one
             * side has to be mirrored on the other.
             */
            public void GetDoInviteCallback(int h, boolean DoInvite, String msg, int result)
                    throws RemoteException {
                Parcel data = Parcel.obtain();

                // FLAG_ONEWAY returns once the transaction is sent. So the reply Parcel is null,
                // and exceptions thrown by the receiver never reach this caller.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(h);
                    data.writeInt((DoInvite ? 1 : 0));
                    data.writeString(msg);
                    data.writeInt(result);
                    mRemote.transact(
                            Stub.TRANSACTION_GetDoInviteCallback,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            public void GetDataCallback(String id, int size,byte[] data, int encode, int resolution, int iFrame, int turnType, int time)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeInt(size);
                    // writeByteArray stores the length first, or -1 for null. createByteArray on
                    // the other side turns this back into the array or null.
                    _data.writeByteArray(data);
                    _data.writeInt(encode);
                    _data.writeInt(resolution);
                    _data.writeInt(iFrame);
                    _data.writeInt(turnType);
                    _data.writeInt(time);
                    mRemote.transact(
                            Stub.TRANSACTION_GetDataCallback,
                            _data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void GetSdDataCallback(int size,byte[] data, int encode, int resolution, int iFrame, int turnType)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(size);
                    // As in GetDataCallback, the array follows the size int.
                    _data.writeByteArray(data);
                    _data.writeInt(encode);
                    _data.writeInt(resolution);
                    _data.writeInt(iFrame);
                    _data.writeInt(turnType);
                    mRemote.transact(
                            Stub.TRANSACTION_GetSdDataCallback,
                            _data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            public void Disconnection()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    // Only the token is written; the receiver still checks it before calling
                    // Disconnection.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(
                            Stub.TRANSACTION_Disconnection,
                            _data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            public void LoggedInElsewhere()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(
                            Stub.TRANSACTION_LoggedInElsewhere,
                            _data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void TerminalOfflineCallBack(String msg)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    mRemote.transact(
                            Stub.TRANSACTION_TerminalOfflineCallBack,
                            _data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void GetDoAudioInviteCallback(boolean DoAudioInvite, String msg)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0.
                    _data.writeInt((DoAudioInvite ? 1 : 0));
                    _data.writeString(msg);
                    mRemote.transact(
                            Stub.TRANSACTION_GetDoAudioInviteCallback,
                            _data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            public void AudioSayCallback(boolean success, String msg)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((success ? 1 : 0));
                    _data.writeString(msg);
                    mRemote.transact(
                            Stub.TRANSACTION_AudioSayCallback,
                            _data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * These are the receiving side of each transaction. From another process they run on a Binder
     * thread; in the same process they run directly on the caller's thread.
     */
    public void GetDoInviteCallback(int h, boolean DoInvite, String msg, int result) throws RemoteException;

    //解码后的数据回调
    public void GetDataCallback(String id, int size,byte[] data, int encode, int resolution, int iFrame, int turnType, int time) throws RemoteException;
    /**
     * Carries the same fields as GetDataCallback, minus id and time.
     */
    public void GetSdDataCallback(int size,byte[] data, int encode, int resolution, int iFrame, int turnType) throws RemoteException;
    public void Disconnection() throws RemoteException;
    public void LoggedInElsewhere() throws RemoteException;
    public void TerminalOfflineCallBack(String msg) throws RemoteException;
    public void GetDoAudioInviteCallback(boolean DoAudioInvite, String msg) throws RemoteException;
    public void AudioSayCallback(boolean success,String msg) throws RemoteException;
}
