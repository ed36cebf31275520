/*
 * Defines a one-way Binder callback that carries a single int command code from one process to
 * another. Stub receives incoming transactions and turns them into GetResult calls on the local
 * object. asInterface returns the local object when the binder lives in the same process, and
 * otherwise wraps it in Proxy. Proxy writes the int into a Parcel and sends it with FLAG_ONEWAY,
 * so the caller never waits for a reply. Both sides must agree on DESCRIPTOR and on the
 * transaction code.
 */
package com.brilarex.myzik_arkas;

import android.os.IBinder;

public interface IUPNPServiceCallback extends android.os.IInterface {

	public void GetResult (int nCmd) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IUPNPServiceCallback {
    	
        private static final java.lang.String DESCRIPTOR = "com.brilarex.myzik_arkas.IUPNPServiceCallback";
        
        /**
         * Proxy.GetResult and onTransact must use this same code, or the call falls through to
         * super.onTransact and is ignored.
         */
        static final int TRANSACTION_GetResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // callers in the same process get the object itself rather than a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUPNPServiceCallback asInterface(android.os.IBinder obj) {
        	// Stays null when obj is null, so a null binder gives a null callback rather than a
        	// Proxy around nothing.
        	IUPNPServiceCallback callback = null;
            if (obj != null) {
                android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (((iin != null) && (iin instanceof IUPNPServiceCallback))) {
                	callback = (IUPNPServiceCallback) iin;
                } else {
                	callback = new IUPNPServiceCallback.Stub.Proxy(obj);
                }
            }
            return callback;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        	boolean result = true;
            switch (code) {
	            case INTERFACE_TRANSACTION: {
	                // Answers the framework's descriptor query with the same string that Proxy
	                // writes as its interface token.
	                reply.writeString(DESCRIPTOR);
	                break;
	            }
            	case TRANSACTION_GetResult: {
	                // Checks the token that Proxy wrote with writeInterfaceToken; the int must
	                // then be read in the same order it was written.
	                data.enforceInterface(DESCRIPTOR);
	                int nCmd = data.readInt();
	                // No reply is written, because Proxy sends the call one-way with a null reply
	                // parcel.
	                this.GetResult(nCmd);
	                break;
            	}
            	default: {
                	result = super.onTransact(code, data, reply, flags);
            	}
            }
            return result;
        }
        
        private static class Proxy implements IUPNPServiceCallback {
	        
	        private android.os.IBinder mRemote;
	        
	        Proxy(android.os.IBinder remote) {
	        	mRemote = remote;
	        }
	
	        public android.os.IBinder asBinder() {
	            return mRemote;
	        }
	
	        public String getInterfaceDescriptor() {
	            return DESCRIPTOR;
	        }

	    	public void GetResult (int nCmd) throws android.os.RemoteException {
	    		
	    		android.os.Parcel _data = android.os.Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeInt(nCmd);
	                // With FLAG_ONEWAY and a null reply, transact returns without waiting for the
	                // remote GetResult to run.
	                mRemote.transact(TRANSACTION_GetResult, _data, null, IBinder.FLAG_ONEWAY);
	
	            } finally {
	                // Recycling in finally returns the parcel to the pool even when transact
	                // throws.
	                _data.recycle();
	            }
	    	}
        }
    }
}
