/*
 * Downloads a new APK through the system DownloadManager and then opens the package installer on
 * it. A caller starts the work with startUpdateApkTask, passing the source URL and destination
 * path as intent extras. onHandleIntent reads them on the IntentService worker thread, enqueues
 * the download, then blocks in a one-second polling loop until the download succeeds, fails or
 * pauses, or the thread is interrupted. The download id, the query and the mUpdating flag are
 * instance state shared by those steps. needUpdate is a separate static check on two dotted
 * version strings.
 */
package com.oblefen.weather.core.helper;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.oblefen.weather.BuildConfig;

import java.io.File;

/**
 * 应用动态更新服务
 */
public final class UpdateService extends IntentService {

    private static final boolean LOG_ENABLE = BuildConfig.DEBUG_ABLE;

    private static final String TAG = "UpdateService";
    /**
     * apk的下载地址
     */
    public static final String TAG_APK_DOWNLOAD_FROM = "downloadUrl";

    /**
     * 下载文件存储地址
     */
    public static final String TAG_APK_DOWNLOAD_TO = "downloadedPath";

    public UpdateService() {
        super("updateService");
    }

    private DownloadManager mDownloadManager;
    private DownloadManager.Query mDownloadQuery;
    /**
     * Id returned by enqueue; the polling loop refuses to start while it is zero or less.
     */
    private long mDownloadId;
    /**
     * Keeps the polling loop running; cleared on success, on a paused or failed download, or on
     * interruption.
     */
    private boolean mUpdating;
    /**
     * Destination path taken from the intent, used both as the download target and as the file
     * handed to the installer.
     */
    private String mDownloadTo;

    /**
     * 启动app更新服务
     *
     * @param context
     * @param downloadPath
     */
    public static void startUpdateApkTask(Context context, String downloadPath, String downloadedPath) {
        // Without a context or a URL no service is started; the destination path is not checked
        // here.
        if (null == context || TextUtils.isEmpty(downloadPath)) {
            return;
        }
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(TAG_APK_DOWNLOAD_FROM, downloadPath);
        intent.putExtra(TAG_APK_DOWNLOAD_TO, downloadedPath);
        context.startService(intent);
    }

    public static boolean needUpdate(String oldVersion, String newVersion) {
        //对于版本有可能出现版本号为x.xx或者x.xx.xxx的形式，因此，兼容这种情况
        //所以先去除版本号中的字符.，比较两个版本号的大小，最终有个数字比较结果
        if (TextUtils.isEmpty(oldVersion) || TextUtils.isEmpty(newVersion)) {
            return false;
        }
        // Dots are stripped and the shorter string is padded with trailing zeros before parsing,
        // e.g. old 1.2.3 and new 1.3 become 123 and 130, and 130 > 123 yields true.
        StringBuilder oldVersionSb = new StringBuilder(oldVersion.trim().replace(".", ""));
        StringBuilder newVersionSb = new StringBuilder(newVersion.replace(".", ""));
        int oldVersionLen = oldVersionSb.length();
        int newVersionLen = newVersionSb.length();
        //两者位数可能不同，位数较少的一方末尾补0
        String completedStr;
        if (oldVersionLen > newVersionLen) {
            completedStr = "0";
            for (int i = 0; i < oldVersionLen - newVersionLen; i++) {
                newVersionSb.append(completedStr);
            }
        } else if (oldVersionLen < newVersionLen) {
            completedStr = "0";
            for (int i = 0; i < newVersionLen - oldVersionLen; i++) {
                oldVersionSb.append(completedStr);
            }
        }
        // Any non-digit left after removing dots, or a number beyond int range, makes parsing
        // throw and the method answer false.
        try {
            int oldVersionInt = Integer.parseInt(oldVersionSb.toString());
            int newVersionInt = Integer.parseInt(newVersionSb.toString());
            return newVersionInt > oldVersionInt;
        } catch (NumberFormatException e) {
            //ignore
            return false;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        String downloadUrl = intent.getStringExtra(TAG_APK_DOWNLOAD_FROM);
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        mDownloadTo = intent.getStringExtra(TAG_APK_DOWNLOAD_TO);
        startDownloadNewApkTask(downloadUrl);
    }

    /**
     * 下载新apk的地址
     *
     * @param downloadUrl
     */
    private void startDownloadNewApkTask(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (mDownloadManager == null) {
            return;
        }
        if (LOG_ENABLE) {
            Log.d(TAG, ">>>  start update application task from " + downloadUrl);
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // An existing file at the destination is deleted before enqueueing so the new download
        // replaces it.
        File apkFile = new File(mDownloadTo);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        Uri downloadPath = Uri.fromFile(apkFile);

        // The notification title is the app's label resource, with a suffix marking it as
        // updating.
        int title = getApplicationInfo().labelRes;
        request.setTitle(getString(title));
        request.setDescription(getString(title) + "更新中...");
        request.setDestinationUri(downloadPath);
        // enqueue returns at once; the blocking poll that follows keeps onHandleIntent, and so the
        // service, running until the download ends.
        mDownloadId = mDownloadManager.enqueue(request);
        mUpdating = true;
        startQueryDownloadProgressTimerTask();
    }

    /**
     * 轮询请求下载状态
     */
    private void startQueryDownloadProgressTimerTask() {
        if (mDownloadId <= 0) {
            return;
        }
        // Checks once a second; because this runs on the IntentService worker thread, sleeping
        // here does not block the main thread.
        while (mUpdating) {
            try {
                Thread.sleep(1000);
                boolean isOk = queryDownloadStatus();
                if (isOk) {
                    if (LOG_ENABLE) {
                        Log.d(TAG, ">>>  download success!");
                    }
                    mUpdating = false;
                    //安装新版本app
                    installApk();
                } else {
                    if (LOG_ENABLE) {
                        Log.d(TAG, ">>>  updating.....");
                    }
                }
            } catch (InterruptedException e) {
                if (LOG_ENABLE) {
                    Log.d(TAG, ">>>  thread error: " + e.getMessage());
                }
                mUpdating = false;//停止轮询
            }
        }
    }

    /**
     * 查询下载的状态
     */
    private boolean queryDownloadStatus() {
        // The query filtering on the current download id is built once and reused on every poll.
        if (mDownloadQuery == null) {
            mDownloadQuery = new DownloadManager.Query().setFilterById(mDownloadId);
        }
        Cursor cursor = mDownloadManager.query(mDownloadQuery);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                // Only the status is needed, so the cursor is closed before the switch returns.
                cursor.close();
                switch (status) {
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        return false;

                    case DownloadManager.STATUS_SUCCESSFUL:
                        return true;

                    // A paused download is treated like a failure: the flag is cleared so the loop
                    // ends without installing.
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_FAILED:
                        mUpdating = false;//结束
                        if (LOG_ENABLE) {
                            Log.d(TAG, ">>>  download failed!");
                        }
                        return false;

                    // Other status values fall through to return false, leaving the loop to poll
                    // again.
                    default:
                        break;
                }
            }
            cursor.close();
        }
        return false;
    }

    /**
     * 安装下载好的apk
     */
    private void installApk() {
        if (LOG_ENABLE) {
            Log.d(TAG, ">>>  to install download apk!");
        }
        File apk = new File(mDownloadTo);
        // If the file is missing the method does nothing.
        if (apk.exists()) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            String type = "application/vnd.android.package-archive";
            // From Android 7.0, exposing a file URI to another app is refused, so a content URI is
            // obtained from a FileProvider whose authority is the package name plus .FileProvider,
            // and the installer is granted read permission on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = getPackageName() + ".FileProvider";
                uri = FileProvider.getUriForFile(this, authority, apk);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(uri, type);
            } else {
                //注意：Android 7.0以前支持直接使用file路径
                uri = Uri.fromFile(apk);
                installIntent.setDataAndType(uri, type);
            }
            startActivity(installIntent);
        }
    }

    /**
     * Only drops references; the enqueued download itself is left to DownloadManager.
     */
    private void releaseResources() {
        mDownloadQuery = null;
        mDownloadManager = null;
    }

    @Override
    public void onDestroy() {
        if (LOG_ENABLE) {
            Log.d(TAG, ">>>  updated application!");
        }
        releaseResources();
        super.onDestroy();
    }

}
