/*
 * Two no-argument callbacks, onStart and onStop, that return nothing.
 */
package com.oblefen.weather.home.utils.camera;

public interface IActivityLifiCycle {
	void onStart();
	void onStop();
}
