/*
 * Defines a binder interface for a download service, with a stub that dispatches incoming
 * transactions to the implementation and a proxy that marshals calls to a remote binder. Every
 * proxy method transacts with FLAG_ONEWAY and a null reply Parcel, so the caller returns without
 * waiting, and the stub writes nothing back. Callbacks travel as strong binders and are rewrapped
 * on the receiving side with DownloadCallbackStub.asInterface. A callback from another process
 * therefore arrives as a proxy whose calls go back across the binder. Arguments must be read in
 * the same order and with the same types the proxy writes them.
 */
package com.tencent.qqlive.services.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface DownloadService2 extends IInterface
{

	void setParams(Map map) throws RemoteException;

	void registerCallback(DownloadCallback callback) throws RemoteException;

	void unregisterCallback(DownloadCallback callback) throws RemoteException;

	void sendData(byte[] data) throws RemoteException;

	void sendDataAt(byte[] data, long uin) throws RemoteException;

	void setEnabled(boolean enabled) throws RemoteException;

	abstract class DownloadServiceStub extends Binder implements DownloadService2
	{
		private static final String DESCRIPTOR = "com.tencent.qqlive.services.download.IDownloadService";
		/**
		 * Codes must match those used by DownloadServiceProxy; the stub switches on them to choose
		 * the method.
		 */
		private static final int TRANSACTION_setParams = 1;
		private static final int TRANSACTION_registerCallback = 2;
		private static final int TRANSACTION_unregisterCallback = 3;
		private static final int TRANSACTION_sendData = 4;
		private static final int TRANSACTION_sendDataAt = 5;
		private static final int TRANSACTION_setEnabled = 6;

		public DownloadServiceStub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static DownloadService2 asInterface(android.os.IBinder obj)
		{
			if(obj == null)
				return null;
			else
			{
				// Same-process callers get the implementation itself; otherwise calls are wrapped
				// in a new proxy.
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if(iin != null && iin instanceof DownloadService2)
					return (DownloadService2)iin;
				return new DownloadServiceProxy(obj);
			}
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch(code)
			{
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;

				case TRANSACTION_setParams:
					data.enforceInterface(DESCRIPTOR);
					// Values are rebuilt with the stub's class loader; the implementation receives
					// a HashMap.
					this.setParams(data.readHashMap(this.getClass().getClassLoader()));
					return true;

				case TRANSACTION_registerCallback:
					data.enforceInterface(DESCRIPTOR);
					// A null binder yields a null callback, a callback in the same process comes
					// back as itself, and any other yields a new proxy wrapper on each call.
					this.registerCallback(DownloadCallback.DownloadCallbackStub.asInterface(data.readStrongBinder()));
					return true;

				case TRANSACTION_unregisterCallback:
					data.enforceInterface(DESCRIPTOR);
					// The wrapper here is a fresh object, distinct from the one created at
					// registration, even for the same remote callback.
					this.unregisterCallback(DownloadCallback.DownloadCallbackStub.asInterface(data.readStrongBinder()));
					return true;

				case TRANSACTION_sendData:
					data.enforceInterface(DESCRIPTOR);
					this.sendData(data.createByteArray());
					return true;

				case TRANSACTION_sendDataAt:
					data.enforceInterface(DESCRIPTOR);
					// Array first, then the long, matching the write order in sendDataAt.
					this.sendDataAt(data.createByteArray(), data.readLong());
					return true;

				case TRANSACTION_setEnabled:
					data.enforceInterface(DESCRIPTOR);
					// Any nonzero int is treated as true.
					this.setEnabled(data.readInt() != 0);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class DownloadServiceProxy implements DownloadService2
		{
			private android.os.IBinder remote;

			DownloadServiceProxy(android.os.IBinder remote)
			{
				this.remote = remote;
			}

			public android.os.IBinder asBinder()
			{
				return remote;
			}

			public void setParams(Map map) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeMap(map);
					// One-way: the caller does not wait for setParams to run, and errors raised by
					// the implementation are not reported back.
					remote.transact(DownloadServiceStub.TRANSACTION_setParams, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			public void registerCallback(DownloadCallback callback) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder and read back as null by
					// asInterface.
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(DownloadServiceStub.TRANSACTION_registerCallback, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			public void unregisterCallback(DownloadCallback callback) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(DownloadServiceStub.TRANSACTION_unregisterCallback, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			public void sendData(byte[] datas) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// writeByteArray also accepts null, which createByteArray on the other side
					// returns as null.
					_data.writeByteArray(datas);
					remote.transact(DownloadServiceStub.TRANSACTION_sendData, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void sendDataAt(byte[] datas, long uin) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(datas);
					// Must follow the array, because the stub reads the array before the long.
					_data.writeLong(uin);
					remote.transact(DownloadServiceStub.TRANSACTION_sendDataAt, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override
			public void setEnabled(boolean enabled) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Booleans travel as 1 or 0; the stub maps nonzero back to true.
					_data.writeInt(enabled ? 1 : 0);
					remote.transact(DownloadServiceStub.TRANSACTION_setEnabled, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
		}
	}
}
