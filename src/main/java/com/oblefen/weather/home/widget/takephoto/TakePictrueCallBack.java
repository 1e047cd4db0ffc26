/*
 * Result callback for a capture: the saved photo's file string, or a failure message.
 */
package com.oblefen.weather.home.widget.takephoto;

public interface TakePictrueCallBack {
    public void onTake(String file);
    public void onFail(String message);
}
