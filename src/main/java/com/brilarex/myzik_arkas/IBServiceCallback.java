/*
 * Declares a binder callback with a single one-way call, GetResult(int). Stub is the receiving
 * side: onTransact checks the interface token, reads the int and dispatches to GetResult. Proxy is
 * the sending side: it writes the token and the int, then transacts with FLAG_ONEWAY, so the
 * caller does not wait and there is no reply parcel. asInterface returns the local Stub when the
 * binder lives in the same process and wraps a remote binder in a Proxy otherwise.
 */
package com.brilarex.myzik_arkas;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBServiceCallback extends IInterface {
	public static abstract class Stub extends Binder implements IBServiceCallback 
	{
		private static final String DESCRIPTOR = "com.brilarex.myzik_arkas.IBServiceCallback";
		public Stub() 
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		public static IBServiceCallback asInterface(IBinder obj)
		{
			if (obj==null) return null;
			// A local object registered under the same descriptor is returned directly, which
			// skips parceling.
			IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof IBServiceCallback))) return ((IBServiceCallback)iin);
			return new Proxy(obj);
		}
		public IBinder asBinder() 
		{
			return this;
		}
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException 
		{
			switch (code) 
			{
			case INTERFACE_TRANSACTION: 
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_GetResult:
			{
				// Rejects a parcel whose token does not match the descriptor that Proxy wrote
				// first.
				data.enforceInterface(DESCRIPTOR);
				int nCmd = data.readInt();
				this.GetResult(nCmd);
				return true;
			}
		}
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Proxy and Stub must use this same code for the call to reach GetResult.
		 */
		static final int TRANSACTION_GetResult = FIRST_CALL_TRANSACTION;
		private static class Proxy implements IBServiceCallback 
		{
			private IBinder mRemote;
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			public IBinder asBinder() 
			{
				return mRemote;
			}
			public String getInterfaceDescriptor() 
			{
				return DESCRIPTOR;
			}			
			public void GetResult(int nCmd) throws RemoteException 
			{
				Parcel _data = Parcel.obtain();
				try 
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(nCmd);
					// A null reply fits the one-way flag; the data parcel is recycled in finally
					// even if transact throws.
					mRemote.transact(Stub.TRANSACTION_GetResult, _data, null, IBinder.FLAG_ONEWAY);
				} 					
				finally 
				{
					_data.recycle();
				}
			}
		}
	}
	public void GetResult(int nCmd) throws RemoteException;
}
