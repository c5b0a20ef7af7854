/*
 * Connects a screen to the bound service. It stores the binder, wrapped as IManage, in the
 * screen's manageInterface and sets that field back to null on disconnect, so callers must check
 * it for null.
 */
package com.fendetra.waterripple.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fendetra.waterripple.ipc.ManageStub;

class ManageConnection implements ServiceConnection
{
	public ManageConnection(BaseAcitity activity)
	{
		this.activity = activity;
		System.out.println("ManageServiceConnect()");
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.manageInterface = ManageStub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		activity.manageInterface = null;
	}

	final BaseAcitity activity;
}
