/*
 * Subclasses MeizuPushReceiver unchanged and inherits all of its receive behaviour.
 */
package com.oblefen.weather.sdklibrary

import org.android.agoo.mezu.MeizuPushReceiver

class MeiZuNotificationReceiver : MeizuPushReceiver()
