// Stand-in for the app's own build of a hot-code-push Cordova plugin, which can't be had here:
// only the members that CordovaMainActivity uses.
package com.nordnetab.chcp.main;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.activity.CordovaMainActivity;

public class HotCodePushPlugin extends CordovaPlugin {
    public static HotCodePushPlugin HotCodePush;
    public static CordovaMainActivity activity;

    @Override
    protected void pluginInitialize() {
        HotCodePush = this;
    }

    // Returns the app's version name and code; runs before activity is set.
    public String javaGetVersionInfo() {
        try {
            PackageInfo info = cordova.getActivity().getPackageManager()
                    .getPackageInfo(cordova.getActivity().getPackageName(), 0);
            String version = info.versionName + " (" + info.versionCode + ")";
            Log.v("HotCodePush", "version: " + version);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // Loads a downloaded game's page, which lives under the app's files dir.
    public void redirectToGameIndexPage(String gamePath, String indexPage, String params) {
        activity.loadUrl("file://" + activity.getFilesDir() + "/" + gamePath + "/" + indexPage + "?" + params);
    }
}
