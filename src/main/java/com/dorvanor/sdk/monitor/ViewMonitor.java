/*
 * Zero-size view, added inside a monitored view, that relays that view's window events. Focus and
 * visibility changes are forwarded to listeners. Attaching posts a message on the main looper that
 * reports the monitored view as shown, and detaching drops that message and reports detachment.
 * The attached flag limits each attach to at most one message and makes a message that arrives
 * after detach do nothing.
 */
package com.dorvanor.sdk.monitor;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dorvanor.sdk.handler.MessageHandler;

public class ViewMonitor extends View implements MessageHandler.MessageCallback {
    private MessageHandler handler;
    private View monitoredView;
    private ViewMonitorListener monitorListener;
    private ViewVisibilityListener visibilityListener;
    private boolean attached;

    public interface ViewMonitorListener {
        void onWindowFocusChanged2(boolean hasFocus);

        void onViewShown(View view);

        void onDetached();
    }

    public interface ViewVisibilityListener {
        void onVisibilityChanged2(View view, int visibility);
    }

    public ViewMonitor(Context context, View view) {
        super(context);
        // Main looper, so onViewShown runs on the UI thread after onAttachedToWindow has returned.
        handler = new MessageHandler(Looper.getMainLooper(), this);
        monitoredView = view;
        // 0x0 params keep the monitor from taking any space in its parent.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (monitorListener != null) {
            monitorListener.onWindowFocusChanged2(hasWindowFocus);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged2(changedView, visibility);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleCheck();
    }

    @Override
    public void onStartTemporaryDetach() {
        // Temporary detach only calls super and does not touch the attached flag or a pending show
        // message.
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCheck();
        notifyDetached();
    }

    private void notifyDetached() {
        if (monitorListener != null) {
            monitorListener.onDetached();
        }
    }

    private void scheduleCheck() {
        if (!attached) {
            attached = true;
            handler.sendEmptyMessage(1);
        }
    }

    private void cancelCheck() {
        if (attached) {
            // Removes every pending message, including the show check, so an attach followed
            // quickly by a detach does not report the view as shown.
            handler.removeCallbacksAndMessages(null);
            attached = false;
        }
    }

    public void setViewMonitorListener(ViewMonitorListener listener) {
        monitorListener = listener;
    }

    public void setViewVisibilityChangedListener(ViewVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    @Override
    public void handleMessage(Message message) {
        // The attached check makes a message that is delivered after detach do nothing.
        if (message.what == 1 && attached && monitorListener != null) {
            monitorListener.onViewShown(monitoredView);
        }
    }
}
