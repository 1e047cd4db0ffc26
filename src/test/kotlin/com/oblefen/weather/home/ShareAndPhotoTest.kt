/*
 * Exercises the share and photo flows: the home screen's snapshot share, a web page's link share,
 * taking a photo from the main screen, and editing it into a tagged image that is then shared.
 * Each share call writes a log line under the UmengStandIn tag, and shared() collects the lines
 * beginning with "share to", so the tests check exactly what was handed on. ShadowLog is cleared
 * in setUp, so only the current test's lines are read. The photo tests write real JPEGs with
 * ImageIO into the share photo path and read the saved files back to check their sizes. Private
 * fields and methods are reached by reflection.
 */
package com.oblefen.weather.home

import android.content.Intent
import android.content.pm.PackageInfo
import com.makeramen.roundedimageview.RoundedDrawable
import android.hardware.Camera
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.basic.activity.WebActivity
import com.oblefen.weather.basic.widget.dialog.ShareDialog
import com.oblefen.weather.core.config.FilePathConfig
import com.oblefen.weather.home.HomeRig.BEIJING
import com.oblefen.weather.home.HomeRig.app
import com.oblefen.weather.home.widget.dialog.BaseBottomDialog
import com.oblefen.weather.home.widget.dialog.HomeShareDialog
import com.oblefen.weather.home.widget.share.ThirdInfo
import com.oblefen.weather.home.widget.share.views.GridShareView
import com.oblefen.weather.home.widget.takephoto.CusEditView
import com.oblefen.weather.home.widget.takephoto.PhotoEditActivity
import com.oblefen.weather.home.widget.takephoto.SurfaceGetPhoto_oldApi
import com.oblefen.weather.home.widget.takephoto.TakePhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Sharing the weather and a web page, and take photo → edit → share. */
@RunWith(RobolectricTestRunner::class)
class ShareAndPhotoTest {
    @Before
    fun setUp() {
        HomeRig.setUp()
        // Clears earlier tests' logs, so shared() only sees this test's share lines.
        ShadowLog.clear()
    }

    /** What the share stand-in was handed, from its log lines. */
    private fun shared() = ShadowLog.getLogsForTag("UmengStandIn").map { it.msg }.filter { it.startsWith("share to") }

    /**
     * Reads a private field by reflection and casts it to the type the caller expects.
     */
    private fun <T> field(o: Any, name: String): T =
        @Suppress("UNCHECKED_CAST") (o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o) as T)

    /** A real JPEG of the given size, as the camera would save it. */
    private fun jpeg(name: String, w: Int, h: Int): File {
        // Writes into the app's share photo path, creating the folder if it is missing.
        val file = File(FilePathConfig.getSharePhotoPath(), "$name.jpg").apply { parentFile!!.mkdirs() }
        // A black w×h RGB image encoded as JPEG by the JDK, so the app decodes a real file.
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file)
        return file
    }

    @Test
    fun homeShareShowsTheSnapshotAndSharesItThroughWeChat() {
        HomeRig.cities(BEIJING)
        val main = HomeRig.main()
        main.findViewById<View>(R.id.iv_share).performClick()
        // The dialog appears only after the snapshot has been built, so the test polls for it.
        assertTrue(StandIn.waitFor { (ShadowDialog.getLatestDialog() as? HomeShareDialog)?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as HomeShareDialog
        // sourceBitmap is the unrounded bitmap the dialog was given, that is, the snapshot itself.
        val snapshot = (dialog.findViewById<ImageView>(R.id.iv_share_imag).drawable as RoundedDrawable).sourceBitmap
        assertTrue(snapshot.height > main.window.decorView.height) // the screen, the 24-hour chart and the QR code strip
        // Both qq share entries are hidden in this dialog.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_qq).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_qq_zone).visibility)

        dialog.findViewById<TextView>(R.id.tv_wechat).performClick()
        // The logged image size equals the snapshot's size, which shows the snapshot itself was
        // shared.
        assertEquals(listOf("share to WEIXIN: UMImage(${snapshot.width}x${snapshot.height})"), shared())
        assertEquals(app.getString(R.string.tips_share), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webPageShareSendsItsLinkAndTitle() {
        // A page served by StandIn.server, so the web view has something to load.
        val url = StandIn.server.baseUrl() + "h5/news.html"
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java)
            .putExtra("webUrl", url).putExtra("webTitle", "今日资讯")).setup().get()
        web.findViewById<View>(R.id.tv_title_bar_right).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ShareDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_friend).performClick()
        // The tv_friend entry shares to WEIXIN_CIRCLE as a web link carrying the page URL and the
        // title extra; the third field is null.
        assertEquals(listOf("share to WEIXIN_CIRCLE: UMWeb($url, 今日资讯, null)"), shared())
        assertEquals(app.getString(R.string.tips_share), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Under Robolectric the platform camera hands back no bytes, so after the shutter has asked the camera to focus,
     * the picture the camera would deliver (a real JPEG) is handed to the app's own picture handler.
     */
    @Test
    fun cameraButtonOpensTakePhotoAndATakenPictureOpensTheEditor() {
        HomeRig.cities(BEIJING)
        // Registers a back camera as id 0 and a front camera as id 1, both with sensor orientation
        // 90.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 90 })
        HomeRig.main().findViewById<View>(R.id.iv_take_photo).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TakePhotoActivity::class.java.name, intent.component!!.className)
        val take = Robolectric.buildActivity(TakePhotoActivity::class.java, intent).setup().get()
        // The camera surface is the last child of flParent.
        val surface = take.findViewById<android.widget.FrameLayout>(R.id.flParent).let { it.getChildAt(it.childCount - 1) } as SurfaceGetPhoto_oldApi
        // The surface callback is driven by hand here, which is what opens the camera and makes
        // the private camera field readable.
        surface.surfaceCreated(surface.holder)
        val camera = field<Camera>(surface, "camera")
        assertEquals(90, shadowOf(camera).displayOrientation) // the back camera's sensor, upright screen
        take.findViewById<View>(R.id.takePhoto_vTake).performClick()
        // The shutter asks for autofocus first; the picture is then delivered by hand below.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus())

        // A landscape 40×30 picture; it is 30×40 once turned upright.
        val bytes = jpeg("probe", 40, 30).readBytes()
        // dealWithCameraData is private. It gets the bytes and the file name, and the file is then
        // read back as shot.jpg.
        SurfaceGetPhoto_oldApi::class.java.getDeclaredMethod("dealWithCameraData", ByteArray::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(surface, bytes, "shot")
        assertEquals(PhotoEditActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(take.isFinishing)
        val saved = ImageIO.read(File(FilePathConfig.getSharePhotoPath(), "shot.jpg"))
        assertEquals(listOf(30, 40), listOf(saved.width, saved.height)) // turned upright
    }

    @Test
    fun editAddsAtMostThreeTagsAndSaveSharesTheSavedImage() {
        val photo = jpeg("edit", 60, 80)
        // startActivity takes a calling activity and the photo path; a bare built Activity serves
        // as the caller.
        PhotoEditActivity.startActivity(Robolectric.buildActivity(android.app.Activity::class.java).get(), photo.path)
        val edit = Robolectric.buildActivity(PhotoEditActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val canvas = edit.findViewById<RelativeLayout>(R.id.photoEdit_rlSave)
        // Four taps on the tag button still leave only three tags.
        repeat(4) { edit.findViewById<View>(R.id.photoEdit_llTags).performClick() }
        fun tags() = (0 until canvas.childCount).map { canvas.getChildAt(it) }.filterIsInstance<CusEditView>()
        assertEquals(3, tags().size)
        (tags()[0].getChildAt(1)).performClick() // a tag's close button removes it, and makes room for another
        assertEquals(2, tags().size)
        edit.findViewById<View>(R.id.photoEdit_llTags).performClick()
        assertEquals(3, tags().size)
        (tags()[0].getChildAt(0) as android.widget.EditText).setText("晴天")

        // Saving drops the tags left empty. Of the three, only the one holding 晴天 has text, so one
        // remains.
        edit.findViewById<View>(R.id.photoEdit_tvSave).performClick()
        assertEquals(1, tags().size) // empty tags leave the picture
        // The remaining tag's close button is hidden, so it does not appear in the saved picture.
        assertEquals(View.GONE, tags()[0].getChildAt(1).visibility)
        val dialog = ShadowDialog.getLatestDialog() as BaseBottomDialog
        assertTrue(dialog.isShowing)
        // The save button is hidden once the share dialog is open.
        assertEquals(View.GONE, edit.findViewById<View>(R.id.photoEdit_tvSave).visibility)
        val info = field<ThirdInfo>(dialog, "thirdInfo")
        assertEquals(ThirdInfo.SHARETYPE.imageLinke, info.sharetype)
        val saved = ImageIO.read(File(info.imageLink))
        // The saved file has the size of the edit layout, not the 60×80 photo, so it is the
        // rendered edit.
        assertEquals(listOf(canvas.width, canvas.height), listOf(saved.width, saved.height)) // the edited picture, not the photo
        val grid = dialog.findViewById<GridShareView>(R.id.shareView_gvContent)
        // The share grid holds four entries.
        assertEquals(4, grid.datas.size)

        // Registers an installed package under this name before the first entry is tapped.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        grid.datas[0].performClick()
        // The first entry shares to WEIXIN with an image the size of the edit layout.
        assertEquals(listOf("share to WEIXIN: UMImage(${canvas.width}x${canvas.height})"), shared())
    }
}
