/*
 * Replaces the process-wide default uncaught-exception handler so that a crash is reported. After
 * init stores a context and installs the handler, any uncaught throwable becomes a stack-trace
 * string on a new looper thread. If the stored context is an Activity the text is shown in a
 * non-cancelable dialog whose button kills the process; otherwise it is logged and the process is
 * killed at once.
 */
package com.oblefen.weather.core.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;

@SuppressWarnings("all")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    private Context mContext;

    private CrashHandler() {

    }

    private static CrashHandler instance;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The context decides later whether a dialog can be shown, so an Activity must be passed
        // here for the dialog path.
        mContext = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        handleRuntimeException(e);
    }

    private void handleRuntimeException(final Throwable ex) {
        if (null == ex) {
            return;
        }
        //创建一个子线程，用作于获取异常的相关信息显示到弹窗中
        new Thread() {
            @Override
            public void run() {
                // A dialog needs a looper on the calling thread, so this new thread prepares one
                // and then loops to keep the dialog working until the process is killed.
                Looper.prepare();
                if (mContext instanceof Activity) {
                    showRuntimeException(getExceptionDetail(ex));
                } else {
                    //自己打印到控制台里面即可
                    NNLogger.INSTANCE.e(CrashHandler.class.getSimpleName(), "handleRuntimeException", getExceptionDetail(ex));
                    // With no screen to show the error on, the process ends as after the dialog.
                    exit();
                }
                Looper.loop();
            }
        }.start();
    }

    private String getExceptionDetail(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);

        // Each cause in the chain is printed after the top-level trace, into the same writer.
        Throwable cause = e.getCause();
        try {
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
        } finally {
            printWriter.close();
        }
        return writer.toString();
    }

    private AlertDialog showRuntimeException(String errorDetail) {
        return new AlertDialog.Builder(mContext)
                .setTitle("捕获到程序异常信息")
                .setMessage(errorDetail)
                .setNegativeButton("关闭程序", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exit();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
