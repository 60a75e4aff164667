/*
 * Defines a binder interface with two methods, through which replies and failure messages reach a
 * client. Stub is the receiving side: it unpacks each transaction and calls the implementation.
 * Proxy is the sending side: it packs the arguments into a Parcel and sends them. Both sides must
 * agree on the descriptor, the transaction codes and the order of fields, or calls fail or read
 * the wrong data.
 */
package com.ralberen.biz;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the business service answers: a reply comes as a Bundle (a
 * request's "result" holds the response text), a failure as its message.
 */
public interface IBussinessCallback extends IInterface {

    void onBundleResult(Bundle result) throws RemoteException;

    void onResultMessage(String message) throws RemoteException;

    abstract class Stub extends Binder implements IBussinessCallback {

        private static final String DESCRIPTOR = "com.ralberen.biz.IBussinessCallback";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION; Stub and Proxy both use
         * these constants.
         */
        static final int TRANSACTION_onBundleResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onResultMessage = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, so asInterface can
            // return it directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBussinessCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder from this process returns the Stub itself, so calls are direct; a remote
            // binder yields null here and gets wrapped in a Proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IBussinessCallback) {
                return (IBussinessCallback) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                // Answers the standard request for the interface name.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onBundleResult) {
                // Throws SecurityException if the Parcel was written with a different interface
                // token.
                data.enforceInterface(DESCRIPTOR);
                // The leading int is the null marker that Proxy writes: 0 means the Bundle was
                // null and nothing follows.
                Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onBundleResult(result);
                reply.writeNoException();
                return true;
            }
            if (code == TRANSACTION_onResultMessage) {
                data.enforceInterface(DESCRIPTOR);
                onResultMessage(data.readString());
                reply.writeNoException();
                return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBussinessCallback {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onBundleResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        // 1 marks a present Bundle, so the receiving side knows to read one.
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call: the caller waits for the other side to
                    // finish, and readException rethrows any exception that side reported.
                    remote.transact(TRANSACTION_onBundleResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResultMessage(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onResultMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
