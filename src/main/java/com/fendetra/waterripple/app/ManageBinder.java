/*
 * Server side of IManage that forwards each remote call to the ManageService it was built with. It
 * reads the service's task map and ready flag directly, and passes addTask through unchanged.
 */
package com.fendetra.waterripple.app;

import com.fendetra.waterripple.entity.DownloadTask;
import com.fendetra.waterripple.ipc.ManageStub;

class ManageBinder extends ManageStub
{

	ManageBinder(ManageService service)
	{
		super();
		this.service = service;
	}

	@Override
	public int getState(int id)
	{
		// tasks is keyed by String ids, so the int id is looked up as its text.
		DownloadTask task = (DownloadTask)service.tasks.get(String.valueOf(id));
		// An id that is not in the map answers 0.
		if(task != null)
			return task.getState();
		else
			return 0;
	}

	@Override
	public int addTask(String id, String description, String iconUrl, String downloadUrl,
			String packageName, String preview, String type,
			String extra, int action) {
		
		return service.addTask(id, description, iconUrl, downloadUrl, packageName, preview, type, extra, action);
	}

	@Override
	public boolean isReady()
	{
		// Reports the service's ready field, which the service constructor starts at false.
		return service.ready;
	}

	final ManageService service;
}
