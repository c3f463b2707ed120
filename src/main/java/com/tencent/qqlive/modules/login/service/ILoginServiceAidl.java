/*
 * Defines the binder contract through which a client hands a login-callback binder to the service,
 * so it can register or unregister for login notifications. AidlStub.asInterface returns the stub
 * object itself when the binder lives in the caller's process, and otherwise wraps the binder in
 * AidlProxy. The proxy writes each call into a Parcel and sends it with a blocking transact. On
 * the service side onTransact reads the Parcel and calls the abstract methods that the service
 * implements. Both sides must agree on DESCRIPTOR and on the transaction codes.
 */
package com.tencent.qqlive.modules.login.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILoginServiceAidl extends IInterface
{

    /**
     * In the cross-process case the stub first converts the incoming binder with
     * CallbackStub.asInterface, so a null binder arrives here as a null callback.
     */
    void registerCallback(ILoginServiceCallback callback) throws RemoteException;

    void unregisterCallback(ILoginServiceCallback callback) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class AidlStub extends Binder implements ILoginServiceAidl
    {
        /**
         * The proxy writes this as the interface token and the stub checks it with
         * enforceInterface, which throws SecurityException when the two do not match.
         */
        private static final String DESCRIPTOR = "com.tencent.qqlive.modules.login.service.ILoginServiceAidl";

        /**
         * Construct the stub and attach it to the interface.
         */
        public AidlStub()
        {
            // attachInterface makes queryLocalInterface on this binder return this object, so
            // in-process callers of asInterface get the stub directly and skip Parcel marshaling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ILoginServiceAidl interface,
         * generating a proxy if needed.
         */
        public static ILoginServiceAidl asInterface(IBinder obj)
        {
            // A null binder gives a null result, not a proxy.
            ILoginServiceAidl result = null;
            if (obj != null)
            {
                // The result is non-null only when the binder object lives in this process and was
                // attached with the same descriptor.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof ILoginServiceAidl)
                    result = (ILoginServiceAidl) iin;
                else
                    result = new AidlProxy(obj);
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
            // Each call case checks the token, reads the callback binder and converts it, invokes
            // the implementation, then writes "no exception" so the proxy's readException returns
            // normally.
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // INTERFACE_TRANSACTION is a system query for the descriptor of this binder.
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                case TRANSACTION_registerCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(ILoginServiceCallback.CallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(ILoginServiceCallback.CallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                }
                default:
                    // Codes not handled here go to Binder's default handling.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        /**
         * Used when the binder belongs to another process; each method copies its arguments into a
         * Parcel and blocks until the service has handled the call.
         */
        private static class AidlProxy implements ILoginServiceAidl
        {
            private IBinder remote;

            AidlProxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void registerCallback(ILoginServiceCallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the stub turns back into
                    // null.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // Flags 0 make the call synchronous, so it waits for the service's onTransact
                    // to finish.
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows any exception the service recorded in the reply.
                    _reply.readException();
                }
                finally
                {
                    // Parcels are taken from a pool, and recycling them in finally returns them
                    // even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ILoginServiceCallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();

                }
            }
        }

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION: registration is +0 and unregistration
         * is +1. The proxy and the stub must use the same values.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
