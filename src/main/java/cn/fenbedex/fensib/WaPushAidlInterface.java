/*
 * Declares a Binder interface with no calls of its own. Stub attaches itself under DESCRIPTOR, so
 * same-process callers get the object directly, while asInterface wraps any other binder in a
 * Proxy. The only transaction handled is the descriptor query; every other code falls through to
 * Binder.
 */
package cn.fenbedex.fensib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WaPushAidlInterface extends IInterface {

    public abstract static class Stub extends Binder implements WaPushAidlInterface {
        private static final String DESCRIPTOR = "cn.fenbedex.fensib.WaPushAidlInterface";

        public Stub() {
            attachInterface(Stub.this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when queryLocalInterface finds one
         * implementing this interface. Otherwise it returns a new Proxy around the remote binder.
         */
        public static WaPushAidlInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof WaPushAidlInterface))) {
                return ((WaPushAidlInterface) iin);
            }
            return new WaPushAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Replies with the descriptor so a remote caller can check which interface this
                // binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return Stub.this;
        }

        /**
         * Holds the remote binder and makes no transactions, since the interface declares no
         * calls.
         */
        private static class Proxy implements WaPushAidlInterface {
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


        }
    }
}
