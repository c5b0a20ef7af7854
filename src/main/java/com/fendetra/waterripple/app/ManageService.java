/*
 * Service that keeps download tasks in a map keyed by id, persists them in a TaskDatabase, queues
 * changes on a TaskQueue and refreshes a TaskDispatcher after each change. onStart builds all of
 * these, so other methods depend on it having run. A binder call reaches addTask, which pushes an
 * event. onTaskEvent then writes the new state and refreshes the dispatcher. Progress and state
 * callbacks become broadcasts on ACTION carrying id, state, progress and length.
 */
package com.fendetra.waterripple.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.fendetra.waterripple.dao.AerBean;
import com.fendetra.waterripple.dao.WallpaperInfoBean;
import com.fendetra.waterripple.database.TaskDatabase;
import com.fendetra.waterripple.download.ProgressListener;
import com.fendetra.waterripple.download.StateListener;
import com.fendetra.waterripple.download.TaskDispatcher;
import com.fendetra.waterripple.download.TaskEvent;
import com.fendetra.waterripple.download.TaskListListener;
import com.fendetra.waterripple.download.TaskQueue;
import com.fendetra.waterripple.entity.DownloadTask;
import com.fendetra.waterripple.utils.AppConfig;
import com.fendetra.waterripple.utils.PathUtil;
import com.fendetra.waterripple.utils.StatTaskQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ManageService extends Service implements ProgressListener, TaskListListener, StateListener
{

	public ManageService()
	{
		ready = false;
		binder = new ManageBinder(this);
		// Filled from the database by loadTasks and then copied into tasks.
		pendingTasks = new ArrayList();
	}

	/**
	 * 加载任务
	 */
	private void loadTasks()
	{
		// Every database access in this class locks the database object, so calls from the binder
		// and from callbacks do not overlap.
		synchronized(database)
		{
			database.queryAll(pendingTasks);
		}

		for(Iterator iterator = pendingTasks.iterator(); iterator.hasNext(); )
		{
			DownloadTask task = (DownloadTask)iterator.next();
			// Entries are keyed by task id, so a repeated id keeps only the last row read.
			tasks.put(task.getId(), task);
		}

		dispatcher.refresh(this);
	}

	/**
	 * 提交任务
	 */
	public int addTask(String id, String description, String iconUrl, String downloadUrl,
			String packageName, String preview, String type,
			String extra, int action)
	{
		// Two objects are built for a new id: task drives this call's event with state 0 (3 for a
		// cancel), while newTask is stored with state 2 for later lookups.
		DownloadTask task = (DownloadTask)tasks.get(id);
		boolean found = true;
		if(task == null)
		{
			task = new DownloadTask();
			task.setDownloadUrl(downloadUrl);
			task.setId(id);
			task.setIconUrl(iconUrl);
			task.setDescription(description);
			task.setPackageName(packageName);
			task.setPreview(preview);
			task.setType(type);
			task.setExtra(extra);
			task.setState(0);

			DownloadTask newTask = new DownloadTask();
			newTask.setDownloadUrl(downloadUrl);
			newTask.setId(id);
			newTask.setIconUrl(iconUrl);
			newTask.setDescription(description);
			newTask.setPackageName(packageName);
			newTask.setPreview(preview);
			newTask.setType(type);
			newTask.setExtra(extra);
			newTask.setState(2);
			tasks.put(id, newTask);
			found = false;
		}
		int nState = 0;
		// Toggles the stored state. 2 becomes 1 (pause), 1 and 5 become 2 (continue), and anything
		// else stays 0. For example, a known task at state 2 yields an event with state 1, which
		// onTaskEvent stores as paused.
		switch(task.getState())
		{
		case 2:
			nState = 1;
			break;

		case 1:
			nState = 2;
			break;

		case 5:
			nState = 2;
			break;
		}

		if(action == 3)
		{
			nState = 3;
			task.setState(3);
		}
		
		// Action 3 keeps state 3, so the event cancels instead of starting a download.
		task.setState(nState);
		// For a known id, task is the map's own object, so the stored entry already shows the new
		// state before the event is handled.
		TaskEvent event = new TaskEvent();
		event.task = task;
		queue.push(event);
		// Returns 1 for an id already known, otherwise the new state: 0, or 3 for action 3.
		return found ? 1 : nState;
	}

	/**
	 * onProgress
	 */
	@Override
	public void onProgress(long progress, long total, Object obj)
	{
		DownloadTask task = (DownloadTask)obj;
		broadcastState(task.getId(), task.getState(), progress, total);
	}

	/**
	 * onTaskEvent
	 */
	@Override
	public void onTaskEvent(TaskEvent event)
	{
		DownloadTask task = event.task;
		switch(task.getState())
		{
		case 0:
			Log.e("ManageService", "--  下载  --");
			synchronized(database)
			{
				// State 0 marks a new task. It is inserted with state 2 only when the id is not
				// stored yet, so a repeated add never creates a second row.
				if(!database.exists(task.getId()))
					database.insert(task.getId(), task.getDescription(), task.getIconUrl(), task.getDownloadUrl(), 
							task.getPackageName(), task.getPreview(), task.getType(), task.getExtra(), 
							2);
			}
			break;
		case 1:
			Log.e("ManageService", "--  暂停  --");
			synchronized(database)
			{
				database.updateState(task.getId(), 1);
			}
			task.setState(1);
			break;
		case 2:
			Log.e("ManageService", "--  继续  --");
			synchronized(database)
			{
				database.updateState(task.getId(), 2);
			}
			task.setState(2);
			break;
		// Cancel writes nothing to the database here. Rows are deleted only in onStateChange for
		// code 105.
		case 3:
			Log.e("ManageService", "--  取消  --");
			task.setState(3);
			break;
		}
		dispatcher.refresh(this);
	}

	/**
	 * 数据更改广播
	 */
	@Override
	public void onStateChange(Object entity, int state)
	{
		DownloadTask task = (DownloadTask)entity;

		switch(state)
		{
		// Code 100 is completion. It is stored and broadcast as state 4 with progress -1, then
		// reported to StatTaskQueue as an AerBean when extra is set, otherwise as a
		// WallpaperInfoBean.
		case 100:
		{
			synchronized(database)
			{
				database.updateState(task.getId(), 4);
			}
			broadcastState(task.getId(), 4, -1L, -1L);
			Object item = null;
			if(task.getExtra() != null)
				item = new AerBean(PathUtil.afterLastUnderscore(task.getId()), task.getDescription(), task.getExtra(), task.getDownloadUrl(), 
						task.getPackageName(), task.getIconUrl());
			else
				item = new WallpaperInfoBean(PathUtil.afterLastUnderscore(task.getId()), task.getDescription(), task.getIconUrl(), task.getDownloadUrl(),
						task.getPackageName(), task.getType(), task.getPreview());
			StatTaskQueue.getInstance().enqueue(item, 4, task.getId(), AppConfig.DONE_TYPE);
		}
			break;

		// Code 105 broadcasts state 5 and drops the task from both the map and the database.
		case 105:
			broadcastState(task.getId(), 5, -1L, -1L);
			tasks.remove(task.getId());
			synchronized(database)
			{
				database.delete(task.getId());
			}
			break;
		// Code 106 is broadcast as state 1, the state onTaskEvent stores for a pause, without
		// touching the database.
		case 106:
			Log.e("ManageService", task.getDescription() + " 暂停");
			broadcastState(task.getId(), 1, -1L, -1L);
			break;
		}
	}

	/**
	 * Receivers must read the extras under these exact keys, including the "_file_lenght"
	 * spelling. The -1 values sent from onStateChange mean there are no progress figures.
	 */
	public synchronized void broadcastState(String id, int state, long cur, long total)
	{
		Intent intent = new Intent(ACTION);
		intent.putExtra("_id", id);
		intent.putExtra("_state", state);
		intent.putExtra("_progress", cur);
		intent.putExtra("_file_lenght", total);
		sendBroadcast(intent);
	}

	@Override
	public void updateTasks(ArrayList tasks)
	{
		synchronized(database)
		{
			// Fills the caller's list with every stored task, using the same query as loadTasks.
			database.queryAll(tasks);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// ACTION is built as package name plus "DOWNLOAD" with no separator; BaseAcitity sets the
		// same value first, since the service starts after the screen that asks for it.
		ACTION = getPackageName() + "DOWNLOAD";
		database = new TaskDatabase(this);
		// Binder calls and download threads both change tasks, so the map is synchronized.
		tasks = Collections.synchronizedMap(new HashMap());
		queue = new TaskQueue(this);
		dispatcher = new TaskDispatcher(this, this);
		// Runs last because it needs database, tasks and dispatcher to exist already.
		loadTasks();
	}

	public static String ACTION;
	private Binder binder;
	private TaskDatabase database;
	Map tasks;
	ArrayList pendingTasks;
	private TaskQueue queue;
	private TaskDispatcher dispatcher;
	boolean ready;

}
