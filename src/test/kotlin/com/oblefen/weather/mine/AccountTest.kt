/*
 * Exercises the account screens against StandIn's server: the mine tab header, login, sign-up,
 * password reset, profile edits and logout. Accounts are registered and logged in through MineRig,
 * which posts to the server directly. The screens themselves are driven by typing into fields and
 * clicking views. Activities a click starts are captured with UiRig.next and either checked by
 * class name or started with UiRig.start, and late server replies are polled with StandIn.waitFor.
 * Verify codes are taken from the server's printed output with MineRig.printedCode, so sign-up and
 * reset can complete inside the test.
 */
package com.oblefen.weather.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import com.oblefen.weather.home.fragment.MineFragment
import com.oblefen.weather.mine.activity.AboutUsActivity
import com.oblefen.weather.mine.activity.FeedbackActivity
import com.oblefen.weather.mine.activity.LoginWithAccount
import com.oblefen.weather.mine.activity.MessagActivity
import com.oblefen.weather.mine.activity.ProtocolDetailActivity
import com.oblefen.weather.mine.activity.SignActivity
import com.oblefen.weather.mine.activity.UserInformationActivity
import com.oblefen.weather.mine.widget.CustomEditText
import com.oblefen.weather.mine.widget.TopBar
import com.oblefen.weather.ui.UiRig
import com.oblefen.weather.ui.UiRig.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.net.URLDecoder

/** Issue 10, the account: the mine tab's header, login, sign-up and password reset, the user's profile and logout. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so each use calls SimpleLocalCache.instance() again instead of holding one
     * instance captured at construction.
     */
    private val cache get() = SimpleLocalCache.instance()

    @Before
    fun setUp() = UiRig.setUp()

    /**
     * CustomEditText holds an inner EditText with id et_name, and the text is set on that inner
     * field.
     */
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<CustomEditText>(id).findViewById<EditText>(R.id.et_name).setText(s)
    /**
     * Clicks the view and returns the class name of the activity the click started. It fails with
     * a null pointer if nothing was started.
     */
    private fun opens(v: View, id: Int): String {
        v.findViewById<View>(id).performClick()
        return UiRig.next()!!.component!!.className
    }
    private fun <T : Activity> start(c: Class<T>): T = UiRig.start(Intent(UiRig.app, c))
    /**
     * Logs in directly on the server, not through the app, and returns the raw JSON reply. The
     * default password is the one MineRig.account registers.
     */
    private fun serverUser(phone: String, pwd: String = "abc123") =
        MineRig.post("User/login.html", "username" to phone, "password" to pwd, "device_type" to "weather-android")

    @Test
    fun theMineTabShowsTheHeaderLoggedOutAndInAndOpensItsScreens() {
        // Kept as a controller so the test can pause and resume the activity after logging in; the
        // header is checked again only after that.
        val controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        // Tab index 3 is the mine tab.
        val mine = UiRig.tab(controller.get(), 3) as MineFragment
        val v = mine.requireView()
        assertEquals(mine.getString(R.string.un_login), text(v, R.id.tv_login_state))
        assertEquals("登录后可享受更多功能", text(v, R.id.tv_user_phon))
        // When logged out, both the head and the message icon open the login screen, and the
        // banner container has no children.
        assertEquals(LoginWithAccount::class.java.name, opens(v, R.id.iv_user_head))
        assertEquals(LoginWithAccount::class.java.name, opens(v, R.id.iv_msg))
        assertEquals(FeedbackActivity::class.java.name, opens(v, R.id.ll_feedback))
        assertEquals(AboutUsActivity::class.java.name, opens(v, R.id.ll_about_us))
        assertEquals(0, v.findViewById<ViewGroup>(R.id.banner_container).childCount)

        val phone = MineRig.account()
        // MineRig.logIn writes the token and user to the cache without the UI, so the header shows
        // the change only after the resume.
        MineRig.logIn(phone)
        controller.pause().resume()
        // When logged in, the name is a prefix plus the phone's last four digits. The phone is
        // masked as its first three digits, four stars and its last four. For example, 13912345678
        // gives 139****5678.
        assertEquals("用户" + phone.takeLast(4), text(v, R.id.tv_login_state))
        assertEquals(phone.take(3) + "****" + phone.takeLast(4), text(v, R.id.tv_user_phon))
        assertEquals(UserInformationActivity::class.java.name, opens(v, R.id.iv_user_head))
        assertEquals(MessagActivity::class.java.name, opens(v, R.id.iv_msg))
    }

    @Test
    fun logInCachesTheUserAndPutsItsCitiesAfterTheLocationCity() {
        val phone = MineRig.account()
        // A city is added to the account on the server before the app logs in. The local list
        // starts with an entry flagged true and a second entry, GUANGZHOU.
        val token = serverUser(phone).getAsJsonObject("data").get("token").asString
        MineRig.post("api/home/app/addUserCity", "token" to token, "areaid" to "1020101", "city" to "上海")
        cache.cacheChooseCitys(mutableListOf(CityEntity(1010101, "北京市", "", true), CityEntity(1050101, "广州")))

        val login = start(LoginWithAccount::class.java)
        login.findViewById<EditText>(R.id.et_phoneNumber).setText(phone)
        login.findViewById<EditText>(R.id.et_password).setText("abc123")
        login.findViewById<View>(R.id.btn_login).performClick()
        // The login screen finishes once the server replies, and only then are the cache checks
        // meaningful.
        assertTrue(StandIn.waitFor { login.isFinishing })
        assertTrue(cache.isUserLogin())
        assertEquals(phone, cache.cachedUser!!.mobile)
        // After login the list is the first local entry followed by the server's city. The
        // local-only GUANGZHOU entry is gone.
        assertEquals(listOf(1010101, 1020101), cache.cachedChooseCitys.map { it.areaid })
    }

    @Test
    fun loginRefusesABadNumberAndAShortPasswordBeforeSendingAndShowsTheServersMessage() {
        val phone = MineRig.account()
        val login = start(LoginWithAccount::class.java)
        val pwd = login.findViewById<EditText>(R.id.et_password)
        // Runs one login attempt while capturing server output until the login path appears. If
        // the path never appears, printed returns whatever was seen after StandIn.waitFor returns,
        // so an absent path means no request was sent.
        fun tryLogin(account: String, password: String): String = MineRig.printed("/User/login.html") {
            login.findViewById<EditText>(R.id.et_phoneNumber).setText(account)
            pwd.setText(password)
            login.findViewById<View>(R.id.btn_login).performClick()
        }
        // A seven-digit number is refused with a toast before any request is printed.
        assertFalse(tryLogin("1391234", "abc123").contains("/User/login.html"))
        assertEquals("请输入正确的手机号", UiRig.toast())
        // This password is also refused locally, with a different toast.
        assertFalse(tryLogin(phone, " abc1 ").contains("/User/login.html"))
        assertEquals("请重新输入密码", UiRig.toast())
        // abc124 passes the local checks, so the request reaches the server and fails there. The
        // server's message is toasted, the screen stays open and nothing is cached.
        tryLogin(phone, "abc124")
        assertTrue(StandIn.waitFor { UiRig.toast() == "账号或密码错误" })
        assertFalse(login.isFinishing)
        assertFalse(cache.isUserLogin())

        // Each click on the eye icon toggles the password field between shown and hidden.
        login.findViewById<View>(R.id.ivSeePwd).performClick()
        assertTrue(pwd.transformationMethod is HideReturnsTransformationMethod)
        login.findViewById<View>(R.id.ivSeePwd).performClick()
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun signUpWithThePrintedCodeCachesTheNewUser() {
        val login = start(LoginWithAccount::class.java)
        // Child 2 of the TopBar is its right icon. Clicking it finishes the login screen and
        // starts the sign-up screen, which the test then starts from the captured intent.
        login.findViewById<TopBar>(R.id.accountLogin_topBar).getChildAt(2).performClick()   // the right icon
        assertTrue(login.isFinishing)
        val sign = UiRig.start<SignActivity>(UiRig.next()!!)
        // In sign-up mode the user-agreement row is visible and opens the protocol page. The reset
        // test later expects it gone.
        assertEquals(View.VISIBLE, sign.findViewById<View>(R.id.sign_llYHXY).visibility)
        assertEquals(ProtocolDetailActivity::class.java.name, opens(sign.window.decorView, R.id.sign_YHXY))

        val phone = MineRig.phone()
        type(sign, R.id.sign_cetAccout, phone)
        val send = sign.findViewById<TextView>(R.id.sign_tvVerticationSend)
        // Sending starts a countdown: the button is disabled and shows text such as 59S. The
        // submit button is waited for until it becomes enabled.
        val code = MineRig.printedCode(phone) { send.performClick() }
        assertFalse(send.isEnabled)
        assertTrue(send.text.matches(Regex("\\d+S")))
        assertTrue(StandIn.waitFor { sign.findViewById<View>(R.id.tv_comment).isEnabled })
        type(sign, R.id.sign_etVertication, code)
        type(sign, R.id.sign_cetPwd, "abc123")
        sign.findViewById<View>(R.id.tv_comment).performClick()
        // On success the screen finishes and toasts, and the new user is cached as logged in.
        assertTrue(StandIn.waitFor { sign.isFinishing })
        assertEquals("注册成功", UiRig.toast())
        assertEquals(phone, cache.cachedUser!!.mobile)
        assertTrue(cache.isUserLogin())
    }

    @Test
    fun resetPasswordNeedsARegisteredNumberAndTheRightCode() {
        val login = start(LoginWithAccount::class.java)
        // The reset link opens the same SignActivity, this time without the agreement row.
        login.findViewById<View>(R.id.resetpwd).performClick()
        val sign = UiRig.start<SignActivity>(UiRig.next()!!)
        assertEquals(View.GONE, sign.findViewById<View>(R.id.sign_llYHXY).visibility)
        val send = sign.findViewById<TextView>(R.id.sign_tvVerticationSend)
        // A fresh number that isn't registered is refused by the server. That cancels the
        // countdown, so send is enabled again and submit stays disabled.
        type(sign, R.id.sign_cetAccout, MineRig.phone())
        send.performClick()
        assertTrue(StandIn.waitFor { UiRig.toast() == "该手机号未注册" })
        assertTrue(send.isEnabled)                               // the countdown is cancelled
        assertFalse(sign.findViewById<View>(R.id.tv_comment).isEnabled)

        val phone = MineRig.account()
        type(sign, R.id.sign_cetAccout, phone)
        val code = MineRig.printedCode(phone) { send.performClick() }
        assertTrue(StandIn.waitFor { sign.findViewById<View>(R.id.tv_comment).isEnabled })
        type(sign, R.id.sign_cetPwd, "newpw88")
        // Types a code that is sure to differ from the printed one: 000001 if the real code is
        // 000000, otherwise 000000.
        type(sign, R.id.sign_etVertication, if (code == "000000") "000001" else "000000")
        sign.findViewById<View>(R.id.tv_comment).performClick()
        assertTrue(StandIn.waitFor { UiRig.toast() == "验证码错误" })
        assertFalse(sign.isFinishing)
        // A second send prints a new code, and submitting with it resets the password. A server
        // login with the new password must then return code 1.
        val second = MineRig.printedCode(phone) { send.performClick() }
        type(sign, R.id.sign_etVertication, second)
        sign.findViewById<View>(R.id.tv_comment).performClick()
        assertTrue(StandIn.waitFor { sign.isFinishing })
        assertEquals("重置密码成功", UiRig.toast())
        assertEquals(1, serverUser(phone, "newpw88").get("code").asInt)
    }

    @Test
    fun nicknameSexAndAGalleryAvatarReachTheServer() {
        val phone = MineRig.account()
        MineRig.logIn(phone)
        val user = start(UserInformationActivity::class.java)
        // The profile starts with the default nickname built from the phone's last four digits.
        assertEquals("用户" + phone.takeLast(4), text(user.window.decorView, R.id.user_tvNikName))

        user.findViewById<View>(R.id.user_flNikeName).performClick()
        // The nickname dialog is the latest dialog shown. The test waits for the cached user to
        // change before checking the label and the toast.
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.dialog_et).setText("晴天")
            findViewById<View>(R.id.tvDialogOk).performClick()
        }
        assertTrue(StandIn.waitFor { cache.cachedUser!!.user_nickname == "晴天" })
        assertEquals("晴天", text(user.window.decorView, R.id.user_tvNikName))
        assertEquals(user.getString(R.string.update_success), UiRig.toast())

        user.findViewById<View>(R.id.user_flSex).performClick()
        // Picking lady and confirming must store sex 2 in the cached user.
        ShadowDialog.getLatestDialog().run {
            findViewById<View>(R.id.pop_sex_lady).performClick()
            findViewById<View>(R.id.tvDialogOk).performClick()
        }
        assertTrue(StandIn.waitFor { cache.cachedUser!!.sex == 2 })
        assertEquals(user.getString(R.string.gender_lady), text(user.window.decorView, R.id.user_tvSex))

        user.findViewById<View>(R.id.user_siv_tx).performClick()
        // The avatar popup's gallery entry starts an ACTION_PICK intent for a result.
        shadowOf(UiRig.app).latestPopupWindow.contentView.findViewById<View>(R.id.mine_setting_popuwindow_photoGraph).performClick()
        val pick = shadowOf(user).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        // Robolectric's content resolver serves the picked URI from an image fetched from the
        // server, so the app has real bytes to upload.
        shadowOf(user.contentResolver).registerInputStream(picked, URL(StandIn.server.baseUrl() + "static/a.png").openStream())
        // Returning RESULT_OK with the URI makes the app upload it. The cached avatar then points
        // under upload/avatar/.
        shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertTrue(StandIn.waitFor { cache.cachedUser!!.avatar.contains("upload/avatar/") })

        // A fresh server login returns the stored user, which checks that all three changes
        // reached the server. The nickname is URL-decoded before it is compared.
        val onServer = serverUser(phone).getAsJsonObject("data").getAsJsonObject("user")
        assertEquals("晴天", URLDecoder.decode(onServer.get("user_nickname").asString, "UTF-8"))
        assertEquals(2, onServer.get("sex").asInt)
        assertEquals(cache.cachedUser!!.avatar, onServer.get("avatar").asString)
        // The avatar URL must serve a non-empty file.
        assertTrue(URL(onServer.get("avatar").asString).readBytes().isNotEmpty())
    }

    @Test
    fun aCameraPhotoIsSavedAndUploadedAsTheAvatar() {
        MineRig.logIn(MineRig.account())
        val user = start(UserInformationActivity::class.java)
        user.findViewById<View>(R.id.user_siv_tx).performClick()
        shadowOf(UiRig.app).latestPopupWindow.contentView.findViewById<View>(R.id.mine_setting_popuwindow_takePhoto).performClick()
        // Runs the work posted to the main looper so the camera intent has been started before it
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val shot = shadowOf(user).nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        // An 8x8 bitmap is returned in the "data" extra. The app must save it to the camera file
        // and upload it as the avatar.
        val photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
        shadowOf(user).receiveResult(shot.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertTrue(StandIn.waitFor { cache.cachedUser!!.avatar.contains("upload/avatar/") })
        assertTrue(com.oblefen.weather.core.config.FilePathConfig.getUserHeadCameraFile(user).length() > 0)
    }

    @Test
    fun logoutEndsTheSessionAndTheHeaderShowsLoggedOut() {
        // The token is kept so the server can be queried with it after logout.
        val token = MineRig.logIn(MineRig.account()).token
        val controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val mine = UiRig.tab(controller.get(), 3) as MineFragment
        // The header click's started class is read back, and that activity is started from a fresh
        // intent.
        val user = UiRig.start<UserInformationActivity>(Intent(UiRig.app, Class.forName(opens(mine.requireView(), R.id.iv_user_head))))
        user.findViewById<View>(R.id.user_tvLoginOut).performClick()
        assertTrue(StandIn.waitFor { user.isFinishing })
        assertFalse(cache.isUserLogin())
        assertNull(cache.cachedUser)
        // Logout also ends the session on the server. This is checked by the code that
        // getUserCityList returns for the old token.
        assertEquals(10001, MineRig.post("api/home/app/getUserCityList", "token" to token).get("code").asInt)
        // Pausing and resuming makes the mine tab show the logged-out header again.
        controller.pause().resume()
        assertEquals(mine.getString(R.string.un_login), text(mine.requireView(), R.id.tv_login_state))
    }
}
