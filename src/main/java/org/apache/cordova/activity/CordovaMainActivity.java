/*
 * Hosts a Cordova web view that runs one game chosen by the launching intent, whose extras supply
 * the game path, a location flag, a query-style parameter string and the screen orientation.
 * onCreate reads these extras into fields, turns vibration on only when the parameters contain
 * shake=on, registers this activity in a static field of HotCodePushPlugin and loads the launch
 * page. loadGame, showDownloadProgress, vibrateByGame and goBackToBE then act on those fields or
 * on the page. The back key always leads to a confirmation dialog before the activity finishes.
 */
package org.apache.cordova.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nordnetab.chcp.main.HotCodePushPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.cocos2dx.javascript.SDKWrapper;

public class CordovaMainActivity extends CordovaActivity {
    private Vibrator vibrator;
    private String _currentGamePath = "";
    private int _currentGameLocation = 0;
    private String _currentGameParams = "";
    /**
     * Stays true only until onCreate recomputes it from the shake parameter.
     */
    private boolean _vibratorOn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.i("Your app", "Enabling web debugging");
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // init() sets up appView, which the following lines read, so it must run before them.
        init();
        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        SystemWebView webView = (SystemWebView) this.appView.getEngine().getView();
        WebSettings webSettings = webView.getSettings();
        // Fixing text zoom at 100 keeps the page layout from following the system font size.
        webSettings.setTextZoom(100);
        Bundle b = getIntent().getExtras();
        boolean shouldStartInBackground = false;
        if (b != null) {
            shouldStartInBackground = b.getBoolean("cdvStartInBackground", false);
        }
        if (shouldStartInBackground) {
            moveTaskToBack(true);
        }
        hideNavKey(this);
        // An empty Bundle stands in when there are no extras, so the reads below return defaults:
        // null game path, 0 for remote and orientation, and an empty params string.
        Bundle extras = b != null ? b : new Bundle();
        this._currentGamePath = extras.getString("game_path");
        this._currentGameLocation = extras.getInt("remote");
        this._currentGameParams = extras.getString("params", "");
        Log.v("jj ---------： ", "loadGame：" + this._currentGamePath + ", " + this._currentGameLocation + ", " + this._currentGameParams);
        String switchOn = getQueryParameter(this._currentGameParams, "shake");
        // Comparing from the literal side turns a null result (key absent) into false instead of
        // throwing.
        this._vibratorOn = "on".equals(switchOn);
        Log.v("jj ---------： ", "_vibratorOn：" + this._vibratorOn);
        setRequestedOrientation(extras.getInt("orientation"));
        HotCodePushPlugin.HotCodePush.javaGetVersionInfo();
        // This static reference is how the plugin can reach this activity after startup.
        HotCodePushPlugin.activity = this;
        redirectToIndex();
    }

    public String getQueryParameter(String url, String paramKey) {
        // The key must sit at the start or after an '&', and group 2 captures the value up to the
        // next '&'; for "a=1&shake=on&b=2" with key "shake" this returns "on".
        Pattern p = Pattern.compile("(^|&)" + paramKey + "=([^&]*)(&|$)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            Log.v("jj ---------： ", "request param：" + paramKey + " - " + m.group(0));
            Log.v("jj ---------： ", "request param：" + paramKey + " - " + m.group(1));
            Log.v("jj ---------： ", "request param：" + paramKey + " - " + m.group(2));
            Log.v("jj ---------： ", "request param：" + paramKey + " - " + m.group(3));
            return m.group(2);
        }
        return null;
    }

    public void goBackToBE() {
        finish();
    }

    public void loadGame() {
        // With no game_path extra the path is null and nothing is loaded.
        if (this._currentGamePath != null) {
            HotCodePushPlugin.HotCodePush.redirectToGameIndexPage(this._currentGamePath, "index.html", this._currentGameParams);
        }
    }

    public void showDownloadProgress(final int finishedFileNum, final int totalFileNum) {
        // loadUrl drives the WebView, which must be used on the UI thread, so the call is posted
        // there; (3, 10) runs "javascript:showDownloadProgress(3, 10)" in the page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CordovaMainActivity.this.loadUrl("javascript:showDownloadProgress(" + finishedFileNum + ", " + totalFileNum + ")");
            }
        });
    }

    public void redirectToIndex() {
        Log.v("jj launchUrl", this.launchUrl + "?v=" + Math.random());
        loadUrl(this.launchUrl);
    }

    // Hides the navigation bar; immersive mode on API 19+.
    public static void hideNavKey(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = ((Activity) context).getWindow().getDecorView();
            v.setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = ((Activity) context).getWindow().getDecorView();
            // Levels 11 and below are left unchanged, and context must be an Activity.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onBackPressed() {
        // The parent implementation is not called, so pressing back never finishes the activity
        // directly; only the dialog's confirm button does.
        SDKWrapper.getInstance().onBackPressed();
        exitDialog();
    }

    // Back key is consumed; the exit dialog is shown on key release.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
        }
        return true;
    }

    public void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出小游戏吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismissing alone would leave the game running, so confirm also finishes the
                // activity.
                CordovaMainActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void vibrateByGame() {
        if (this._vibratorOn) {
            Log.v("jj ---------： ", "vibrate");
            // Vibrates for 200 ms, and only when the launch parameters held shake=on.
            this.vibrator.vibrate(200L);
        }
    }
}
