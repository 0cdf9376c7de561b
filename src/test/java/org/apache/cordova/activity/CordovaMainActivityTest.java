/*
 * Drives CordovaMainActivity under Robolectric and checks what its WebView loads, the window
 * set-up, the back-key exit dialog, vibration and query-string parsing. Most tests start the
 * activity through start, which fills an intent with remote, params, orientation and an optional
 * game_path extra and runs it through create, start and resume. They then find the WebView by id
 * and read the last loaded URL from its shadow. Calls such as loadGame or vibrateByGame rely on
 * that set-up having run first.
 */
package org.apache.cordova.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CordovaMainActivityTest {
    private static final String LAUNCH_PAGE = "file:///android_asset/www/index.html";

    /**
     * A null gamePath leaves the game_path extra out entirely, which the no-game cases use.
     * setup() runs the lifecycle through resume, so the WebView exists before a test looks it up.
     */
    private static CordovaMainActivity start(String gamePath, String params) {
        Intent intent = new Intent().putExtra("remote", 1).putExtra("params", params).putExtra("orientation", 1);
        if (gamePath != null) {
            intent.putExtra("game_path", gamePath);
        }
        return Robolectric.buildActivity(CordovaMainActivity.class, intent).setup().get();
    }

    private static WebView webView(CordovaMainActivity activity) {
        return (WebView) activity.findViewById(100);
    }

    @Test
    public void startLoadsLaunchPageFullScreen() {
        CordovaMainActivity activity = start("game1", "lvl=2&shake=on");
        assertEquals(LAUNCH_PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(100, webView(activity).getSettings().getTextZoom());
        // The requested orientation must equal the orientation extra of 1 that start put in the
        // intent.
        assertEquals(1, activity.getRequestedOrientation());
        // The decor view's system UI flags are compared as one combined int, so adding or dropping
        // any single flag fails this check.
        assertEquals(4098, activity.getWindow().getDecorView().getSystemUiVisibility());

        // The launch page still loads for an intent with no extras and for one with only
        // game_path, so the start-up load does not depend on params, remote or orientation.
        for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("game_path", "game1")}) {
            CordovaMainActivity bare = Robolectric.buildActivity(CordovaMainActivity.class, intent).setup().get();
            assertEquals(LAUNCH_PAGE, shadowOf(webView(bare)).getLastLoadedUrl());
        }
    }

    @Test
    public void loadGameShowsGamePageWithParams() {
        CordovaMainActivity activity = start("game1", "lvl=2&shake=on");
        activity.loadGame();
        assertEquals("file://" + activity.getFilesDir() + "/game1/index.html?lvl=2&shake=on",
                shadowOf(webView(activity)).getLastLoadedUrl());

        // Without a game_path extra, loadGame leaves the launch page as the last loaded URL.
        CordovaMainActivity noGame = start(null, "lvl=2");
        noGame.loadGame();
        assertEquals(LAUNCH_PAGE, shadowOf(webView(noGame)).getLastLoadedUrl());
    }

    @Test
    public void showDownloadProgressCallsPage() {
        CordovaMainActivity activity = start("game1", "");
        activity.showDownloadProgress(3, 10);
        // Progress reaches the page as a javascript: URL, with both numbers passed as call
        // arguments.
        assertEquals("javascript:showDownloadProgress(3, 10)", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void goBackToBEFinishes() {
        CordovaMainActivity activity = start("game1", "");
        activity.goBackToBE();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        CordovaMainActivity activity = start("game1", "");
        // The key-down is consumed but shows no dialog; the dialog opens only on key-up.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出小游戏吗?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the button click, such as dismissing the
        // dialog or finishing, before the asserts read the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative button only closes the dialog and keeps the activity running.
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A second key-up opens a fresh dialog, and its positive button ends the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vibrateByGameOnlyWithShakeOn() {
        // Params that lack shake, or set shake=off, must give no vibration at all.
        for (String params : new String[] {"lvl=2", "shake=off"}) {
            CordovaMainActivity off = start("game1", params);
            off.vibrateByGame();
            assertFalse(shadowOf(off.getSystemService(Vibrator.class)).isVibrating());
        }

        CordovaMainActivity on = start("game1", "lvl=2&shake=on");
        on.vibrateByGame();
        // With shake=on, vibrateByGame vibrates for exactly 200 ms.
        assertEquals(200, shadowOf(on.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void getQueryParameterMatchesWholeKeys() {
        // getQueryParameter needs no lifecycle, so a plainly constructed activity is enough here.
        CordovaMainActivity activity = new CordovaMainActivity();
        assertEquals("1", activity.getQueryParameter("a=1&shake=on&b=2", "a"));
        assertEquals("on", activity.getQueryParameter("a=1&shake=on&b=2", "shake"));
        assertEquals("2", activity.getQueryParameter("a=1&shake=on&b=2", "b"));
        assertNull(activity.getQueryParameter("a=1", "shake"));
        // Keys must match whole: xshake does not count as shake, and a key that is missing gives
        // null.
        assertNull(activity.getQueryParameter("xshake=on", "shake"));
    }
}
