/*
 * Update check in two stages: checkUpdate fetches JSON for this package on a new thread and
 * compares its "versioncode" with the installed versionCode. If the server's code is higher, a
 * dialog is posted to the main thread. Its OK button starts another thread that downloads the
 * "apk" URL into AppConfig.updateDir, then posts the system installer to the main thread. Every
 * failure ends the flow with no message to the user.
 */
package com.fendetra.waterripple.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.fendetra.bluewaterripple.R;

import java.io.File;

import org.json.JSONObject;

/**
 * 检查更新：服务器版本号高于已安装的版本时询问用户，确定后下载并打开安装
 */
public class UpdateManager {
	public static final String UPDATE_URL = "http://content.example/api/update.php?package=";

	private final Context context;

	/**
	 * Bound to the main looper, so the dialog and the installer start run on the UI thread
	 * whichever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String json = HttpHelper.get(UPDATE_URL + context.getPackageName());
					// "" covers network failures, non-200 replies and an empty body alike.
					if (json.equals("")) {
						return;
					}
					JSONObject object = new JSONObject(json);
					int installed = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
					// With server code 2 and installed code 1 the dialog is offered; with equal
					// codes it is not. A missing key throws JSONException and ends at the catch.
					if (object.getInt("versioncode") > installed) {
						showDialog(object.getString("version"), object.getString("apk"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Posts to the main thread because the check runs on a worker. AlertDialog needs a context
	 * that can host a window, such as an Activity.
	 */
	private void showDialog(final String version, final String apk) {
		handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context)
						.setTitle(R.string.update_title)
						.setMessage(context.getString(R.string.update_message, version))
						.setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								download(apk);
							}
						})
						.setNegativeButton(R.string.update_cancel, null)
						.show();
			}
		});
	}

	private void download(final String apk) {
		new Thread(new Runnable() {
			public void run() {
				// The file name is the last segment of the apk URL, for example
				// bluewaterripple_1.1.apk as HelpersTest expects.
				final String dir = Environment.getExternalStorageDirectory().getPath()
						+ AppConfig.updateDir;
				// A failed download ends here; no installer is opened and nothing is shown.
				if (HttpHelper.download(apk, new File(dir, PathUtil.getFileName(apk)))) {
					handler.post(new Runnable() {
						public void run() {
							ApkInstaller.install(context, dir, PathUtil.getFileName(apk));
						}
					});
				}
			}
		}).start();
	}
}
