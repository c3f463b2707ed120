/*
 * Defines a binder callback that reports download progress, errors and completion across
 * processes. DownloadCallbackStub is the receiving side: its onTransact unpacks each incoming
 * Parcel and calls the matching method on the implementation. DownloadCallbackProxy is the sending
 * side: it writes the interface token and arguments into a Parcel and transacts them to the remote
 * binder. Both sides must agree on the descriptor, the transaction codes and the order of
 * arguments. Proxy calls block until the remote method returns, and any exception it reports is
 * rethrown by readException.
 */
package com.tencent.qqlive.services.download;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载回调，用来监听下载进度和下载完成
 */
public interface DownloadCallback extends IInterface
{
	void onProgress(long written, long total) throws RemoteException;

	void onError(int errorCode) throws RemoteException;

	void onComplete(int errorCode) throws RemoteException;

	abstract class DownloadCallbackStub extends Binder implements DownloadCallback
	{
		/**
		 * Written by the proxy as the interface token and checked by enforceInterface on every
		 * call, so both processes must use the identical string.
		 */
		private static final String DESCRIPTOR = "com.tencent.qqlive.services.download.IDownloadCallback";
		/**
		 * Codes shared by the stub and the proxy; renumbering one side without the other would
		 * dispatch calls to the wrong method.
		 */
		private static final int TRANSACTION_onProgress = 1;
		private static final int TRANSACTION_onError = 2;
		private static final int TRANSACTION_onComplete = 3;

		public DownloadCallbackStub()
		{
			// Registering this object lets queryLocalInterface in asInterface find it when caller
			// and implementation share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static DownloadCallback asInterface(android.os.IBinder obj)
		{
			if(obj == null)
				return null;
			else
			{
				// A non-null result means the binder lives in this process, so the object is used
				// directly; otherwise calls go through a new proxy.
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if(iin != null && iin instanceof DownloadCallback)
					return (DownloadCallback)iin;
				return new DownloadCallbackProxy(obj);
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
				// Answers the framework's descriptor query so the remote side can identify the
				// interface.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;

				case TRANSACTION_onProgress:
					data.enforceInterface(DESCRIPTOR);
					// Java evaluates arguments left to right, so the first long read is written
					// and the second is total, matching the proxy's write order.
					this.onProgress(data.readLong(), data.readLong());
					// Lets the caller's readException return normally.
					reply.writeNoException();
					return true;

				case TRANSACTION_onError:
					data.enforceInterface(DESCRIPTOR);
					this.onError(data.readInt());
					reply.writeNoException();
					return true;

				case TRANSACTION_onComplete:
					data.enforceInterface(DESCRIPTOR);
					this.onComplete(data.readInt());
					reply.writeNoException();
					return true;
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class DownloadCallbackProxy implements DownloadCallback
		{
			private android.os.IBinder remote;

			DownloadCallbackProxy(android.os.IBinder remote)
			{
				this.remote = remote;
			}

			public android.os.IBinder asBinder()
			{
				return remote;
			}

			public void onProgress(long written, long total) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(written);
					_data.writeLong(total);
					// Flags of 0 make this a blocking call that waits for the remote onTransact to
					// finish.
					remote.transact(DownloadCallbackStub.TRANSACTION_onProgress, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					// Runs in finally, so both pooled Parcels are returned even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public void onError(int errorCode) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(errorCode);
					remote.transact(DownloadCallbackStub.TRANSACTION_onError, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onComplete(int errorCode) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(errorCode);
					remote.transact(DownloadCallbackStub.TRANSACTION_onComplete, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
