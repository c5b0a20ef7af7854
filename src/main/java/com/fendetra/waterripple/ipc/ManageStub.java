/*
 * Base class for the service-side binder. The constructor attaches itself under the interface
 * descriptor. asInterface hands back either the local object or a ManageProxy. onTransact unpacks
 * each call code, runs the matching IManage method and writes the reply, while subclasses supply
 * getState, addTask and isReady.
 */
package com.fendetra.waterripple.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ManageStub extends Binder implements IManage  
{
    public ManageStub()  
    {  
        this.attachInterface(this, "com.fendetra.waterripple.content.Manage");  
    }  
    
    /**
     * 将IBinder接口转换成IManage接口
     * @return IManage对象
     */
    public static IManage asInterface(IBinder obj) {  
        if ((obj == null)) {  
            return null;  
        }  
        // In the same process this returns the stub itself, so calls skip parceling. Across
        // processes it returns null and a proxy wraps the binder.
        IInterface iInterface = obj.queryLocalInterface("com.fendetra.waterripple.content.Manage");  
        if (((iInterface != null) && (iInterface instanceof IManage))) {  
            return ((IManage) iInterface);  
        }  
        return (new ManageProxy(obj));  
    } 
 
    @Override  
    public IBinder asBinder() {  
        return this;  
    } 
    
    @Override  
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)  
            throws RemoteException {  
        switch (code) {  
        // Answers a descriptor query with the interface name, without checking a token.
        case INTERFACE_TRANSACTION: {  
            reply.writeString("com.fendetra.waterripple.content.Manage");  
            return true;  
        }  
        
        case TRANSACTION_getState: {  
        	data.enforceInterface("com.fendetra.waterripple.content.Manage");  
            int _taskId = data.readInt();  
            int _state = this.getState(_taskId);
            // Writing no-exception before the result matches the proxy's order of readException,
            // then readInt.
            reply.writeNoException();  
            reply.writeInt(_state);  
            return true;  
        }
        
        case TRANSACTION_addTask: {
        	data.enforceInterface("com.fendetra.waterripple.content.Manage"); 
        	// 获取参数
        	String _id = data.readString();
        	String _description = data.readString();
        	String _iconUrl = data.readString();
        	String _downloadUrl = data.readString();
        	String _packageName = data.readString();
        	String _preview = data.readString();
        	String _type = data.readString();
        	String _extra = data.readString();
        	// The reads must follow the proxy's write order exactly. Swapping any two strings
        	// would pass values into the wrong parameters with no error.
        	int _action = data.readInt();
        	int _state = this.addTask(_id, _description, _iconUrl, _downloadUrl, _packageName, 
        			_preview, _type, _extra, _action);
        	reply.writeNoException();  
            reply.writeInt(_state);  
        	return true;
        }
        
        case TRANSACTION_isReady: {
        	data.enforceInterface("com.fendetra.waterripple.content.Manage"); 
        	boolean flag = this.isReady();
        	reply.writeNoException();  
            reply.writeInt((flag ? 1 : 0));  
        	return true;
        }
        
        }  
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);  
    }
    
    /**
     * The codes start at FIRST_CALL_TRANSACTION and count up. The proxy sends these same
     * constants, so both sides always agree.
     */
    static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION);
    static final int TRANSACTION_addTask = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 2);
}
