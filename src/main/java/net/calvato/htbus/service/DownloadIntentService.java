/*
 * Downloads an APK for this app in the background and hands it to the system installer. A caller
 * starts the service with a URL, and onHandleIntent passes it on the worker thread to
 * downloadFile. downloadFile picks a storage directory, posts an ongoing custom-layout
 * notification and starts an OkGo request that saves to HTBus.apk. Progress callbacks rewrite the
 * notification's RemoteViews. On success the file is installed only if its package name and
 * signatures equal the installed app's. The notification fields are set by
 * showNotificationProgress and read by every callback, so it must run before the request starts.
 */
package net.calvato.htbus.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.Arrays;

import net.calvato.htbus.R;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadIntentService extends IntentService {
    /**
     * Only intents carrying this action are handled; onHandleIntent ignores any other.
     */
    private static final String ACTION_DOWNLOAD_FILE = "net.calvato.htbus.service.action.DOWNLOAD_FILE";

    private static final String EXTRA_URL = "net.calvato.htbus.service.extra.PARAM1";

    private RemoteViews mRemoteViews;//自定义通知的View
    /**
     * One fixed id lets every progress update replace the same notification and lets cancel remove
     * it.
     */
    private static final int NOTIFICATION_ID = 1234;
    private NotificationManager notificationManager;
    private Notification notification;

    public DownloadIntentService() {
        super("DownloadIntentService");
    }

    /**
     * Starts this service to download the file at the given URL. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionDownloadFile(Context context, String url) {
        // The download URL travels as a string extra under EXTRA_URL, and repeated starts queue
        // on the service's single worker thread.
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.setAction(ACTION_DOWNLOAD_FILE);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action is dropped without starting a download.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_FILE.equals(action)) {
                downloadFile(intent.getStringExtra(EXTRA_URL));
            }
        }
    }

    /**
     * Placeholder for an action that is not implemented.
     */
    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 下载APK文件
     *
     * @param url APK的下载链接
     */
    private void downloadFile(String url) {
        String path = null;
        // 获取SD卡应用缓存的目录
        if (getExternalCacheDir() != null) {
            path = getExternalCacheDir().getAbsolutePath();
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // 显示通知条
        showNotificationProgress(getApplicationContext());
        // 开始下载
        OkGo.get(url).tag(this).execute(new FileCallback(path, "HTBus.apk") {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                // A file whose package name or signatures differ from this app's is deleted and
                // reported as a failure instead of installed.
                if (!isSignedLikeThisApp(file)) {
                    file.delete();
                    notificationManager.cancel(NOTIFICATION_ID);
                    ToastUtil.showToast(getApplicationContext(), "下载安装包失败");
                    return;
                }
                // 下载完成，安装APK
                installAPK(file);
                // 取消通知
                notificationManager.cancel(NOTIFICATION_ID);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // LogUtil skips null text, so an exception without a message leaves no log line.
                LogUtil.logInfo("DOWNLOAD==onError",e.getMessage());
                notificationManager.cancel(NOTIFICATION_ID);
                ToastUtil.showToast(getApplicationContext(), "下载安装包失败");
            }

            @Override
            public void downloadProgress(long downloadedSize, long totalSize, float progress, long networkSpeed) {
                // 下载的过程中，更新进度条
                updateNotification(totalSize, downloadedSize);
            }
        });
    }

    /**
     * Returns true only when the archive parses, names this app's package, and has a signature
     * array equal element by element to the installed one; a missing signature list on either side
     * or an unknown package yields false.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装下载好的APK
     */
    private void installAPK(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from a service, not from an activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public void showNotificationProgress(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setOngoing(true);
        builder.setSmallIcon(R.mipmap.logo_square_red);
        // 自定义View
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);//实例化
        // 设置初始进度
        mRemoteViews.setProgressBar(R.id.pb, 100, 0, false);
        mRemoteViews.setTextViewText(R.id.tv_message, "下载中...");
        mRemoteViews.setImageViewResource(R.id.iv, R.mipmap.logo_square_red);
        builder.setContent(mRemoteViews);

        //设置界面上方跑马灯一闪而过的通知内容
        builder.setTicker("开始下载...");
        notification = builder.build();
        // Assigning replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;//显示在正在运行
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void updateNotification(long totalSize, long downloadedSize) {
        mRemoteViews.setTextViewText(R.id.tv_size, formatSize(downloadedSize) + "/" + formatSize(totalSize));

        // Percentage of bytes received, rounded: 512000 of 2048000 gives 0.25 * 100 = 25, shown as
        // "25%" beside "500k/1.95M".
        int progress = Math.round((float)downloadedSize / totalSize * 100);
        mRemoteViews.setTextViewText(R.id.tv_progress, progress + "%");
        mRemoteViews.setProgressBar(R.id.pb, 100, progress, false);

        // Re-posting the same Notification under the same id pushes the changed RemoteViews to the
        // shade.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 格式化下载文件的大小显示
     */
    private String formatSize(long bytes) {
        String result;
        // Thresholds are binary: 1048576 bytes and up show in megabytes, 1024 and up in kilobytes,
        // smaller counts in bytes.
        if (bytes >= 1024 * 1024) {
            result = byteToMB(bytes) + "M";
        } else if (bytes >= 1024) {
            result = byteToKB(bytes) + "k";
        } else {
            result = bytes + "b";
        }

        return result;
    }

    private float byteToMB(long source) {
        // Scales to MB and keeps two decimals: 2048000 bytes is 1.953125, times 100 rounds to 195,
        // divided by 100 gives 1.95.
        return Math.round((float)source / (1024 * 1024) * 100) / 100.F;
    }

    private int byteToKB(long source) {
        // source / 1024 is long division, so it truncates before Math.round: 1536 bytes yields 1,
        // not 2.
        return Math.round(source / 1024);
    }
}
