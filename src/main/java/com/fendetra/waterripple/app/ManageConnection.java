package com.fendetra.waterripple.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fendetra.waterripple.ipc.ManageStub;

/**
 * Connection callback that publishes the service interface into the owning activity's
 * manageInterface field.
 */
class ManageConnection implements ServiceConnection
{
	public ManageConnection(BaseAcitity baseacitity)
	{
		activity = baseacitity;
		System.out.println("ManageServiceConnect()");
	}

	@Override
	public void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// asInterface returns the local binder when in the same process, otherwise a proxy.
		activity.manageInterface = ManageStub.asInterface(ibinder);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname)
	{
		// Callers must null-check manageInterface after the service process dies.
		activity.manageInterface = null;
	}

	final BaseAcitity activity;
}
