/*
 * Checks the version update flow and the degraded mode that the start-up requests can lead to.
 * Tests set version, archive and status fields on backend.app, start MainActivity or
 * SettingActivity, then wait for /app/update or /app/systemstatus. The update dialog's positive
 * button starts DownloadIntentService; as Robolectric does not run started services, the test
 * builds the service itself and calls onStartCommand, then follows the notification and the toast.
 * When the update answer or its failure leads to a status check, MainActivity finishes and starts
 * DegradeActivity with the status as DEGRADE_NAME.
 */
package net.calvato.htbus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import net.calvato.htbus.BackendTest;
import net.calvato.htbus.R;
import net.calvato.htbus.activity.DegradeActivity;
import net.calvato.htbus.activity.DegradeQrcodeActivity;
import net.calvato.htbus.activity.MainActivity;
import net.calvato.htbus.activity.SettingActivity;
import net.calvato.htbus.service.DownloadIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The update check on start and from settings, the download, and the degraded mode the backend can ask for. */
public class UpdateTest extends BackendTest {

    /**
     * The latest dialog is cast to the support AlertDialog so its buttons and message can be read.
     */
    private static AlertDialog updateDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionOnStartIsDownloadedAndOtherFileDeleted() throws Exception {
        // A version code above the backend's default, which the settings test shows gives no
        // dialog.
        backend.app.versionCode = "2";
        backend.app.versionName = "2.0";
        backend.app.versionDetail = "修复问题";
        // 3000 bytes that are not this app's archive, so the download ends in the failure path;
        // 3000 bytes shown as 2k is 3000 / 1024 rounded down.
        backend.app.archive = new byte[3000];
        // the located city is served: no city dialog
        backend.app.addMerchant(1800021, 571, "杭州市");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForRequest("/app/update", 1);
        AlertDialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新版本:2.0\n修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadIntentService.class.getName(), download.getComponent().getClassName());
        // Built from the captured intent, and onStartCommand is called by hand to run the
        // download.
        DownloadIntentService service = Robolectric.buildService(DownloadIntentService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // shown from the service's thread; the main looper stays still so that the finished download can't cancel it first
        Notification shown = null;
        // Polls up to 10 s, sleeping 10 ms between reads, for the notification with id 1234.
        for (long end = System.currentTimeMillis() + 10000; shown == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shown = shadowOf(notifications).getNotification(1234);
        }
        assertNotNull(shown);

        // not this app's archive: deleted, with the failure toast
        waitFor("failure toast", () -> "下载安装包失败".equals(latestToast()));
        // The archive was fetched from the backend before being rejected.
        assertTrue(backend.requests.contains("/app/download/HTBus.apk"));
        // The rejected file is removed from the external cache directory.
        assertFalse(new File(service.getExternalCacheDir(), "HTBus.apk").exists());
        // The finished download cancels its notification.
        assertNull(shadowOf(notifications).getNotification(1234));
        // The notification captured earlier still holds its last progress view: 100% and 2k of 2k.
        assertEquals("下载中...\n100%\n2k/2k\n", texts(shown.contentView.apply(context(), null)));
    }

    @Test
    public void settingsUpdateShowsDialogOnlyForNewerVersion() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_setting_update).performClick();
        waitForRequest("/app/update", 1);
        // The backend's default version is not newer, so no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        backend.app.versionCode = "3";
        backend.app.versionName = "3.0";
        setting.findViewById(R.id.tv_setting_update).performClick();
        waitForRequest("/app/update", 2);
        // With version 3 the dialog appears and its positive button starts the download service.
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(DownloadIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The start leads to a system status request, after which MainActivity finishes and opens
     * DegradeActivity.
     */
    private Intent degradeOnStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRequest("/app/systemstatus", 1);
        assertTrue(main.isFinishing());
        Intent intent = nextStarted();
        assertEquals(DegradeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void degradeAskedByUpdateOpensDegradeScreenAndQrcodeWithBalance() {
        // Update code 3009 makes the app ask for system status; status "02" arrives as
        // DEGRADE_NAME 2.
        backend.app.updateCode = "3009";
        backend.app.systemStatus = "02";
        Intent intent = degradeOnStart();
        assertEquals(2, intent.getIntExtra("DEGRADE_NAME", 0));

        DegradeActivity degrade = Robolectric.buildActivity(DegradeActivity.class, intent).setup().get();
        degrade.findViewById(R.id.tv_degrade_commit).performClick();
        // Without a login the commit button only shows a toast.
        assertEquals("未登录", latestToast());
        logIn("13800000011", 99);
        degrade.findViewById(R.id.tv_degrade_commit).performClick();
        // Balances are in fen, so 99 is below the 100 the next step accepts, and no screen opens.
        assertEquals("余额过低", latestToast());
        assertNull(nextStarted());
        logIn("13800000011", 100);
        // At 100 fen the commit opens the degraded QR screen with the same mode.
        degrade.findViewById(R.id.tv_degrade_commit).performClick();
        Intent qrcode = nextStarted();
        assertEquals(DegradeQrcodeActivity.class.getName(), qrcode.getComponent().getClassName());
        assertEquals(2, qrcode.getIntExtra("DEGRADE_NAME", 0));
    }

    @Test
    public void failingUpdateAsksSystemStatus() {
        // The update request fails outright, and the app still asks for system status; "03" gives
        // mode 3.
        backend.app.updateDown = true;
        backend.app.systemStatus = "03";
        assertEquals(3, degradeOnStart().getIntExtra("DEGRADE_NAME", 0));
    }
}
