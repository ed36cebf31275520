/*
 * Binder plumbing for UDPBroadcast's four calls: UDPBroadcast extends Stub, and asInterface gives
 * callers that object in the same process or a Proxy otherwise. Every Proxy call writes
 * DESCRIPTOR, then its arguments, and transacts with its TRANSACTION code; onTransact enforces the
 * token, reads the arguments in the same order, calls the method and writes the no-exception
 * header, plus the string for GetValue. Changing a code or argument order on one side only breaks
 * the calls.
 */
package com.brilarex.myzik_arkas;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of UDPBroadcast: callbacks, numbered commands (SetCmd) and numbered
 * queries (GetValue). The descriptor string must be the same in the caller and the service.
 */
public interface IUDPService extends IInterface {
	public static abstract class Stub extends Binder implements IUDPService 
	{
		private static final String DESCRIPTOR = "com.brilarex.myzik_arkas.IUDPService";
		public Stub() 
		{
			// With this object attached under DESCRIPTOR, queryLocalInterface returns it to
			// callers in this process.
			this.attachInterface(this, DESCRIPTOR);
		}
		public static IUDPService asInterface(IBinder obj)
		{
			if (obj==null) return null;
			IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
			// The local object is called directly without parcels; a remote binder gets a Proxy.
			if (((iin!=null)&&(iin instanceof IUDPService))) return ((IUDPService)iin);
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
			case TRANSACTION_registerCallback:
			{
				// SecurityException is thrown when the token is not DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				// A null binder comes through as a null callback.
				this.registerCallback(IUDPServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				this.unregisterCallback(IUDPServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SetCmd:
			{
				data.enforceInterface(DESCRIPTOR);
				// The int comes first, as the Proxy writes it before the string.
				int nCmd = data.readInt();
				this.SetCmd(nCmd, data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_GetValue:
			{
				data.enforceInterface(DESCRIPTOR);
				String strRes = this.GetValue(data.readInt());
				reply.writeNoException();
				// A null result is written as a null string and read back as null.
				reply.writeString(strRes);
				return true;
			}
		}
			// Binder's default returns false for unknown codes.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * The Proxy and onTransact both use these consecutive values from FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_registerCallback = FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregisterCallback = FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_SetCmd = FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_GetValue = FIRST_CALL_TRANSACTION + 3;
		private static class Proxy implements IUDPService 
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
			public void registerCallback(IUDPServiceCallback cb) throws RemoteException 
			{
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
				call(Stub.TRANSACTION_registerCallback, _data);
			}
			public void unregisterCallback(IUDPServiceCallback cb) throws RemoteException 
			{
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
				call(Stub.TRANSACTION_unregisterCallback, _data);
			}
			public void SetCmd(int nCmd, String strValue) throws RemoteException 
			{
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				_data.writeInt(nCmd);
				_data.writeString(strValue);
				call(Stub.TRANSACTION_SetCmd, _data);
			}
			public String GetValue(int nType) throws RemoteException 
			{
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				_data.writeInt(nType);
				return call(Stub.TRANSACTION_GetValue, _data);
			}
			// Sends the call and waits for its reply; returns the string that the reply holds, if any.
			private String call(int code, Parcel _data) throws RemoteException 
			{
				Parcel _reply = Parcel.obtain();
				try 
				{
					// Flags 0 means the call waits for its reply rather than being one-way.
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					// Only a GetValue reply has data after the header; the others leave dataAvail
					// at 0, giving null.
					return _reply.dataAvail() > 0 ? _reply.readString() : null;
				} 
				finally 
				{
					// Both parcels are recycled even if transact or readException throws, so _data
					// is not reusable after call.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
	public void registerCallback(IUDPServiceCallback cb) throws RemoteException;
	public void unregisterCallback(IUDPServiceCallback cb) throws RemoteException;
	public void SetCmd(int nCmd, String strValue) throws RemoteException;
	public String GetValue(int nType) throws RemoteException;
}
