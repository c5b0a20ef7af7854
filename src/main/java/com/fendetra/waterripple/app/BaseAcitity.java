package com.fendetra.waterripple.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fendetra.waterripple.download.TaskDispatcher;
import com.fendetra.waterripple.ipc.IManage;
import com.fendetra.waterripple.utils.PackageUtils2;

/**
 * Base activity that makes sure ManageService is running and binds to it; manageInterface stays
 * null until the connection callback arrives.
 */
public class BaseAcitity extends Activity {
	private ManageConnection connection;
	public IManage manageInterface;
	// The screen resumed last: it alone opens the installer for a finished download and counts an
	// install; screens behind it only update their cells.
	private static BaseAcitity front;

	public boolean isFront() {
		return front == this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		front = this;
	}

	private void bindManageService() {
		Intent manageServiceintent = new Intent(this, ManageService.class);
		connection = new ManageConnection(this);
		bindService(manageServiceintent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service's onStart runs after this onCreate, so the download action is set here the same
		// way for the screen to register for it.
		ManageService.ACTION = getPackageName() + "DOWNLOAD";
		// Starting the service before binding lets it outlive this binding; onStart in the service
		// builds the database, queue and dispatcher.
		if (!PackageUtils2.isServiceRunning(
				getApplicationContext(),
				ManageService.class.getName()))
			startService(new Intent(this, ManageService.class));
		bindManageService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running download keeps the service started, so it outlives this screen; otherwise
		// stopping comes before unbinding, and the service goes away once both are released.
		if (!TaskDispatcher.isDownloading())
			stopService(new Intent(this, ManageService.class));
		unbindService(connection);
	}
}
