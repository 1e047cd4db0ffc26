/*
 * A process-wide singleton that registers for accelerometer events between onStart and onStop and
 * calls one CameraFocusListener when the device moves. The first reading after each onStart only
 * sets the baseline. Later readings are compared axis by axis with the baseline, which moves only
 * to the reading that fired the last callback, so slow drift adds up until it crosses the
 * threshold. With no sensor service or no accelerometer, onStart registers nothing and no callback
 * comes.
 */
package com.oblefen.weather.home.utils.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while started and reports a refocus once the device has moved by more
 * than MOVE_THRESHOLD on any axis since the last report.
 */
public class SensorController implements IActivityLifiCycle, SensorEventListener {
    /**
     * The threshold applies to the change on a single axis, in the m/s² units of accelerometer
     * values; changes on different axes are not added together.
     */
    private static final float MOVE_THRESHOLD = 1.4f;
    /**
     * The instance is built from the first context passed in, and later getInstance calls ignore
     * their context. It keeps no context itself, only the sensor service taken from the
     * application context.
     */
    private static SensorController instance;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private CameraFocusListener cameraFocusListener;
    /**
     * The baseline reading; it is null until the first event after onStart.
     */
    private float[] last;

    public interface CameraFocusListener {
        void onFocus();
    }

    private SensorController(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static synchronized SensorController getInstance(Context context) {
        if (instance == null) {
            instance = new SensorController(context);
        }
        return instance;
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        this.cameraFocusListener = listener;
    }

    @Override
    public void onStart() {
        // Clearing the baseline makes the first event after a restart a new baseline, instead of a
        // comparison with a reading taken before the stop.
        last = null;
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onStop() {
        if (sensorManager != null) {
            // This unregisters the listener from every sensor and also runs when onStart
            // registered nothing.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (last == null) {
            // The values are copied rather than keeping event.values, because the framework may
            // reuse that array for later events.
            last = new float[]{v[0], v[1], v[2]};
            return;
        }
        // For example, with a baseline z of 9.8, a reading of 11.3 differs by 1.5, which is more
        // than 1.4, so the listener fires and 11.3 becomes the baseline. A reading of 11.0 would
        // not fire and would leave the baseline at 9.8.
        if (Math.abs(v[0] - last[0]) > MOVE_THRESHOLD || Math.abs(v[1] - last[1]) > MOVE_THRESHOLD
                || Math.abs(v[2] - last[2]) > MOVE_THRESHOLD) {
            last = new float[]{v[0], v[1], v[2]};
            if (cameraFocusListener != null) {
                cameraFocusListener.onFocus();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
