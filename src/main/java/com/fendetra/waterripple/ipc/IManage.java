package com.fendetra.waterripple.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for the download service; ManageStub and ManageProxy must keep argument order
 * and transaction codes in step.
 */
public interface IManage extends IInterface
{ 
	/**
	 * 获取任务id的状态
	 *
	 * @param taskId 任务标识符
	 * @return 任务状态
	 * @throws RemoteException 接口连接异常
	 */
    int getState(int taskId) throws RemoteException;  
    
    /**
     * 添加新任务
     */
    int addTask(String id, String description, String iconUrl, String downloadUrl,
    		String packageName, String preview, String type,
    		String extra, int action) throws RemoteException;
 
    /**
     * is ready
     */
    boolean isReady() throws RemoteException;    
}
