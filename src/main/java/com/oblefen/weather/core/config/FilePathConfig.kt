package com.oblefen.weather.core.config

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Where the app keeps its files: one folder on external storage, which CacheClear clears and the
 * FileProvider (external-path "weather/") exposes for the APK install.
 */
object FilePathConfig {

    val PROJECT_PATH: String
        get() = Environment.getExternalStorageDirectory().absolutePath + File.separator + "weather"

    /**
     * PNG written before sharing an image to QQ.
     */
    fun getShareImageLocalFile(): File = File(folder(PROJECT_PATH), "share_image.png")

    /**
     * Folder for saved share photos.
     */
    fun getSharePhotoPath(): String = PROJECT_PATH + File.separator + "photo"

    /**
     * Target of the update APK download.
     */
    fun getApkDownloadPath(context: Context?): String =
        File(folder(PROJECT_PATH + File.separator + "apk"), "weather.apk").absolutePath

    /**
     * The user's new avatar, from the camera or the album.
     */
    fun getUserHeadCameraFile(context: Context): File = File(folder(PROJECT_PATH), "user_head.png")

    private fun folder(path: String): File = File(path).apply { mkdirs() }
}
