/*
 * Shows a grid of wallpaper entries that were cached earlier and whose packages are installed as
 * live wallpapers on the device, with this app's own description entry first. loadData reads two
 * JSON caches into pictureBeans and wallpaperBeans. It then asks the package manager for every
 * wallpaper service and copies the cached entries for each installed package into displayList. The
 * grid's adapter is built after displayList is filled. A package-change receiver gets a
 * HomeInstallCallback, and removeByPackage drops entries from the list and refreshes the grid.
 */
package com.fendetra.waterripple;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.dao.WallpaperInfoBean;
import com.fendetra.waterripple.receiver.MyInstalledReceiver;
import com.fendetra.waterripple.utils.ExitApplication;
import com.fendetra.waterripple.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class HomeWallActivity extends Activity {

    private GridView pageGrid;

    private LinearLayout backLayout;

    private ImageView backIcon;

    HomeWallAdapter adapter;

    private MyInstalledReceiver installReceiver;

    /**
     * Grid contents in display order; only WallpaperInfoBean objects are added, so the casts in
     * removeByPackage and containsPackage hold.
     */
    ArrayList displayList = new ArrayList();

    /**
     * Parsed from the "picture" array of the "acer" cache; addPackageItems deletes this app's own
     * entries from it.
     */
    private ArrayList pictureBeans = new ArrayList();

    /**
     * Parsed from the "wallpaper" cache, which is a top-level JSON array rather than an object.
     */
    private ArrayList wallpaperBeans = new ArrayList();

    /**
     * Listens for package add and remove broadcasts; these carry a package: data URI, and a filter
     * with no data scheme would match no such intent. Any failure is only printed, and the
     * activity then runs without install updates.
     */
    private void registerInstallReceiver() {
        try {
            installReceiver = new MyInstalledReceiver();
            IntentFilter installFilter = new IntentFilter();
            installFilter.addAction("android.intent.action.PACKAGE_ADDED");
            installFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            installFilter.addDataScheme("package");
            registerReceiver(installReceiver, installFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setGridAdapter(HomeWallAdapter gridViewAdapter) {
        pageGrid.setAdapter(gridViewAdapter);
    }

    /**
     * The description entry always comes first; merging cached entries only runs when at least one
     * cache gave entries.
     */
    private void loadData() {
        String recommendJson = FileUtils.readCache(this, "acer");
        parsePictures(recommendJson);
        String wallpaperJson = FileUtils.readCache(this, "wallpaper");
        parseWallpapers(wallpaperJson);
        if ((this.pictureBeans.size() <= 0) && (this.wallpaperBeans.size() <= 0))
            this.displayList.add(new WallpaperInfoBean(getString(R.string.description), getPackageName()));
        else {
            this.displayList.add(new WallpaperInfoBean(getString(R.string.description), getPackageName()));
            // Handling this app's own package first removes its cached entries, so scanWallpapers
            // cannot add them later.
            addPackageItems(getPackageName());
            scanWallpapers();
        }
    }

    /**
     * Collects every installed wallpaper service and adds the cached entries whose package matches
     * one of them.
     */
    private void scanWallpapers() {
        Intent intent = new Intent("android.service.wallpaper.WallpaperService");
        // GET_META_DATA is needed so that WallpaperInfo can read each service's wallpaper
        // metadata; a service whose metadata fails to parse is logged and skipped.
        List services = getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);

        for (int i = 0; i < services.size(); i++) {

            ResolveInfo resolveInfo = (ResolveInfo) services.get(i);
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;

            WallpaperInfo info;
            try {
                info = new WallpaperInfo(this, resolveInfo);
            } catch (XmlPullParserException e) {
                Log.e("HomeWallActivity", "Skipping wallpaper " + serviceInfo, e);
                continue;
            } catch (IOException e) {
                Log.e("HomeWallActivity", "Skipping wallpaper " + serviceInfo, e);
                continue;
            }
            // This app's own package was already handled in loadData, so it is skipped here.
            if (!info.getPackageName().equals(getPackageName())) {
                addPackageItems(info.getPackageName());
            }
        }
    }

    private void findViews() {
        this.pageGrid = ((GridView) findViewById(R.id.homePage));
        backLayout = ((LinearLayout) findViewById(R.id.home_wall_back));
        backIcon = ((ImageView) findViewById(R.id.home_wall_back_icon));
    }

    /**
     * Expects an object with a "picture" array; every field is read with getString, so a missing
     * key throws, and parsing stops with the entries read so far kept.
     */
    private void parsePictures(String json) {
        if (json == null || json.equals("")) {
            return;
        }
        try {
            JSONArray picJson = new JSONObject(json).getJSONArray("picture");
            for (int i = 0; i < picJson.length(); i++) {
                JSONObject object = picJson.getJSONObject(i);
                String id = object.getString("id");
                String name = object.getString("name");
                String image = object.getString("image");
                String apk = object.getString("apk");
                String packName = object.getString("packname");
                String version = object.getString("version");
                String versionCode = object.getString("versioncode");
                WallpaperInfoBean bean = new WallpaperInfoBean(id, name, image,
                        apk, packName, version, versionCode);
                this.pictureBeans.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as parsePictures, but the cache root is a plain array; an error keeps the
     * entries parsed before it.
     */
    private void parseWallpapers(String json) {
        if (json == null || json.equals("")) {
            return;
        }
        try {
            JSONArray picJson = new JSONArray(json);
            for (int i = 0; i < picJson.length(); i++) {
                JSONObject object = picJson.getJSONObject(i);
                String id = object.getString("id");
                String name = object.getString("name");
                String image = object.getString("image");
                String apk = object.getString("apk");
                String packName = object.getString("packname");
                String version = object.getString("version");
                String versionCode = object.getString("versioncode");
                WallpaperInfoBean bean = new WallpaperInfoBean(id, name, image,
                        apk, packName, version, versionCode);
                this.wallpaperBeans.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every display entry whose package matches, then refreshes the grid; adapter must
     * already be set, which onCreate does before the receiver listener is attached.
     */
    public void removeByPackage(String packName) {
        for (Iterator iterator = displayList.iterator(); iterator.hasNext(); ) {
            WallpaperInfoBean wallpaperInfoBean = (WallpaperInfoBean) iterator.next();
            if (wallpaperInfoBean.getPackageName().equals(packName)) {
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * For this app's package, matching entries are deleted from both source lists. For any other
     * package, every matching picture entry is appended. A matching wallpaper entry is appended
     * only while displayList holds nothing for that package. Example: with two picture entries and
     * one wallpaper entry for package P, both pictures are added, and the wallpaper entry is then
     * skipped.
     */
    public void addPackageItems(String packageName) {
        for (int i = 0; i < pictureBeans.size(); i++) {
            if (packageName.equals(((WallpaperInfoBean) pictureBeans.get(i)).getPackageName())) {
                if (packageName.equals(getPackageName())) {
                    pictureBeans.remove(i);
                    // Stepping back re-checks the element that shifted into slot i after the
                    // removal.
                    i--;
                } else {
                    displayList.add(pictureBeans.get(i));
                }
            }
        }
        for (int i = 0; i < wallpaperBeans.size(); i++) {
            if (packageName.equals(((WallpaperInfoBean) wallpaperBeans.get(i)).getPackageName())) {
                if (packageName.equals(getPackageName())) {
                    wallpaperBeans.remove(i);
                    i--;
                } else if (!(containsPackage(packageName))) {
                    displayList.add(wallpaperBeans.get(i));
                }
            }
        }
    }

    /**
     * Linear scan of displayList; objects of other types are skipped rather than cast.
     */
    public boolean containsPackage(String packageName) {
        for (Iterator iterator = displayList.iterator(); iterator.hasNext(); ) {
            Object object = iterator.next();
            if (!(object instanceof WallpaperInfoBean))
                continue;
            if (packageName.equals(((WallpaperInfoBean) object).getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_wall);
        ExitApplication.getInstance().addActivity(this);
        installReceiver = new MyInstalledReceiver();
        // This replaces the receiver created on the line above, and it is this instance that gets
        // registered and receives the listener.
        registerInstallReceiver();
        findViews();
        backLayout.setOnClickListener(new FinishClickListener(this));
        backIcon.setOnClickListener(new FinishClickListener(this));
        // displayList is filled before the adapter is built and attached to the grid.
        loadData();
        adapter = new HomeWallAdapter(this);
        setGridAdapter(adapter);
        // The SDK string is parsed as an int; overscroll mode exists only from API level 9, so
        // older devices skip the call.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() > 8) {
            this.pageGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The listener is attached after registration; a broadcast arriving in between reaches a
        // receiver with no listener yet.
        installReceiver.setListener(new HomeInstallCallback(this));
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when a receiver was created, which pairs with the registration in
        // onCreate.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
