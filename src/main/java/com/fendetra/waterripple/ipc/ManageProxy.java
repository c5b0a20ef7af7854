/*
 * Client-side IManage for a binder in another process. Each call writes the interface token and
 * its arguments into a Parcel, sends them with transact using the matching ManageStub code,
 * rethrows any exception the stub wrote back, and then reads the int result. Both parcels are
 * recycled in finally, so they return to the pool even when transact or readException throws.
 */
package com.fendetra.waterripple.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ManageProxy implements IManage {
	
	ManageProxy(IBinder remote)  
    {  
		this.remote = remote;
    }  
	
	@Override
	public int getState(int taskId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must equal the descriptor ManageStub checks with enforceInterface, or the
			// service side rejects the call.
			data.writeInterfaceToken("com.fendetra.waterripple.content.Manage");
			data.writeInt(taskId);
			remote.transact(ManageStub.TRANSACTION_getState, data, reply,
					0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int addTask(String id, String description, String iconUrl, String downloadUrl,
			String packageName, String preview, String type,
			String extra, int action) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.fendetra.waterripple.content.Manage");
			// Write order is id, description, iconUrl, downloadUrl, packageName, preview, type, extra,
			// action; the stub reads in this same sequence.
			data.writeString(id);
			data.writeString(description);
			data.writeString(iconUrl);
			data.writeString(downloadUrl);
			data.writeString(packageName);
			data.writeString(preview);
			data.writeString(type);
			data.writeString(extra);
			data.writeInt(action);
			// Flags 0 make the call synchronous, so reply is filled before transact returns.
			remote.transact(ManageStub.TRANSACTION_addTask, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isReady() throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.fendetra.waterripple.content.Manage");
            remote.transact(ManageStub.TRANSACTION_isReady, _data, _reply, 0);
            _reply.readException();
            // The stub writes the boolean as 1 or 0, so any nonzero int reads as true.
            return _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	private IBinder remote;
}
