/*
 * Start screen: sets the storage folder names, starts ManageService, initialises DisplayUtil and
 * counts launches in the "setinfo" preferences. It then downloads the list data on a separate
 * thread through InitTask. loadServerData stores the index reply under the "acer" cache and the
 * list reply under the "wallpaper" cache, which the wallpaper screens read later. It reports the
 * outcome to IndexHandler as successWhat or failWhat.
 */
package com.fendetra.waterripple;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.app.ManageService;
import com.fendetra.waterripple.utils.AppConfig;
import com.fendetra.waterripple.utils.DeviceIdUtil;
import com.fendetra.waterripple.utils.DisplayUtil;
import com.fendetra.waterripple.utils.FileUtils;
import com.fendetra.waterripple.utils.HttpHelper;

import java.net.URLEncoder;

/**
 * 启动页：在后台线程加载列表数据并记录启动次数。
 */
public class IndexActivity extends Activity {

    SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    public final int failWhat = 0;

    public final int successWhat = 1;

    public final String listUrl = "http://content.example/api/picture_list.php";

    public final String indexUrl = "http://content.example/api/picture_index.php";

    final Handler handler = new IndexHandler(this);

    long startTime;

    long delayMillis = 2000;

    PollTask pollTask;

    /**
     * 注册设备ＩＤ到后台服务器
     */
    final void registerDevice() {
        // Reports the device ID and screen size to the server; a reply of "0" is not stored, and
        // any other reply is saved as "userid".
        DeviceIdUtil.setScreenSize(DisplayUtil.screenWidth,
                DisplayUtil.screenHeight);
        String registerUrl = "http://register.example/register.php?code="
                + URLEncoder.encode(DeviceIdUtil.getDeviceId(this));
        String result = HttpHelper.get(registerUrl);
        if (!result.equals("0")) {
            prefsEditor.putString("userid", result);
            prefsEditor.commit();
        }
    }

    public void loadServerData() {
        String picJson = HttpHelper.get(listUrl);
        String picIndexJson = HttpHelper.get(indexUrl);
        // Only the index reply decides the outcome; a null or empty index sends failWhat and
        // leaves both caches unchanged.
        if (picIndexJson == null || picIndexJson.equals("")) {
            Message msg = new Message();
            msg.what = failWhat;
            handler.sendMessage(msg);
            return;
        }
        FileUtils.saveCache(this, picIndexJson, "acer");
        // The list reply is optional and is cached only when it is not empty.
        if (picJson != null && !picJson.equals("")) {
            FileUtils.saveCache(this, picJson, "wallpaper");
        }
        Message msg = new Message();
        msg.what = successWhat;
        handler.sendMessage(msg);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);

        // Folder names come from the last package segment, for example package a.b.ripple gives
        // "/livewallpaper365/ripple/image".
        if (AppConfig.imageDir == null || AppConfig.updateDir == null) {
            String namesuffix = getPackageName().substring(
                    getPackageName().lastIndexOf(".") + 1);
            AppConfig.imageDir = "/livewallpaper365/" + namesuffix + "/image";
            AppConfig.updateDir = "/livewallpaper365/" + namesuffix + "/update";
        }

        // START MANAGE SERVICE
        startService(new Intent(this, ManageService.class));

        // INIT DISPLAY UTIL
        DisplayUtil.init(this);

        // LAUNCH COUNT
        prefs = getSharedPreferences("setinfo", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The stored count starts at 1 and is saved one higher, so the first launch sees 1 and
        // stores 2.
        AppConfig.launchCount = prefs.getInt("isOne", 1);
        prefsEditor.putInt("isOne", AppConfig.launchCount + 1);
        prefsEditor.commit();

        startTime = System.currentTimeMillis();
        pollTask = new PollTask(this);
        // 启动线程去加载数据
        new Thread(new InitTask(this)).start();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending PollTask from the handler so that it does not run after the activity
        // is gone.
        handler.removeCallbacks(pollTask);
        super.onDestroy();
    }
}
