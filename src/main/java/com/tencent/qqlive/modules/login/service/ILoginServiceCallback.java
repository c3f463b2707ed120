/*
 * Defines the reverse channel, through which the service reports login events and errors to a
 * client's callback, each with two ints and a string. CallbackStub runs in the client and turns
 * incoming transactions into calls to onLoginEvent or onLoginError. CallbackProxy runs in the
 * service and sends these calls as one-way transactions, so the service never waits for the client
 * and the stub writes no reply. On the wire the order is always int, int, string, and the stub
 * reads it in that same order.
 */
package com.tencent.qqlive.modules.login.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILoginServiceCallback extends IInterface
{
    /**
     * Across processes the call is one-way, so the sender does not block and does not see
     * exceptions thrown by the receiver.
     */
    void onLoginEvent(int eventId, int result, String msg) throws RemoteException;

    void onLoginError(int eventId, int result, String msg) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class CallbackStub extends Binder implements ILoginServiceCallback
    {
        /**
         * Separate from the service interface's descriptor, so queryLocalInterface with this token
         * only finds objects attached as callbacks.
         */
        private static final String DESCRIPTOR = "com.tencent.qqlive.modules.login.service.ILoginServiceCallback";

        /**
         * Event is +0 and error is +1. The proxy and the stub must use the same values.
         */
        static final int TRANSACTION_onLoginEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onLoginError = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub and attach it to the interface.
         */
        public CallbackStub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ILoginServiceCallback interface,
         * generating a proxy if needed.
         */
        public static ILoginServiceCallback asInterface(IBinder obj)
        {
            ILoginServiceCallback result = null;
            // A null binder gives a null result, with no proxy built.
            if (obj == null)
            {
                return null;
            }
            else
            {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof ILoginServiceCallback)
                    result = (ILoginServiceCallback) iin;
                else
                    result = new CallbackProxy(obj);
            }
            return result;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            boolean result = true;
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                case TRANSACTION_onLoginEvent:
                {
                    // The reads must follow the proxy's write order: two ints, then one string.
                    data.enforceInterface(DESCRIPTOR);
                    onLoginEvent(data.readInt(), data.readInt(), data.readString());
                    // No writeNoException here, because the proxy sends with FLAG_ONEWAY and a
                    // null reply Parcel.
                    break;
                }
                case TRANSACTION_onLoginError:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onLoginError(data.readInt(), data.readInt(), data.readString());
                    break;
                }
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        /**
         * Holds the client's binder inside the service process; it has no reply handling because
         * every call is one-way.
         */
        private static class CallbackProxy implements ILoginServiceCallback
        {
            private IBinder remote;

            CallbackProxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void onLoginEvent(int eventId, int success, String info) throws RemoteException
            {
                // Only a data Parcel is needed, since one-way transactions return no reply.
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(eventId);
                    _data.writeInt(success);
                    _data.writeString(info);
                    // FLAG_ONEWAY makes transact return once the call is queued, without waiting
                    // for the client's handler to run.
                    remote.transact(TRANSACTION_onLoginEvent, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onLoginError(int error_code, int eventId, String error_info) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error_code);
                    _data.writeInt(eventId);
                    _data.writeString(error_info);
                    remote.transact(TRANSACTION_onLoginError, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
        }
    }
}
