/*
 * Wraps the account and profile endpoints of MineApiService as methods that each take a lifecycle
 * transformer and a ResponseCallback. Every method builds one service call and hands it to the
 * inherited request method, together with the transformer and a DefaultResponseParse set to the
 * expected result class. The constructor gives request a DefaultHttpProgress whenever a context is
 * supplied. Most calls share a single service built against the account base URL, while feedback
 * builds its own. Some methods first assemble a form map, and each applies its own rules for which
 * fields are left out.
 */
package com.oblefen.weather.mine.model

import android.content.Context
import android.text.TextUtils
import com.trello.rxlifecycle2.LifecycleTransformer
import com.oblefen.weather.basic.responseparse.DefaultResponseParse
import com.oblefen.weather.basic.widget.dialog.DefaultHttpProgress
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.config.DomainConfig
import com.oblefen.weather.core.network.ApiRequest
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.core.network.request.HttpRequest
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * A null context passes null to ApiRequest, so these requests get no DefaultHttpProgress.
 */
class MineApi(context: Context?) : ApiRequest(context?.let { DefaultHttpProgress(it) }) {

    // Built once per MineApi instance. The base URL is the system property weather.account, or the
    // literal fallback when that property is not set.
    private val mineApiService: MineApiService = HttpRequest<MineApiService>().let {
        it.buildApiService(MineApiService::class.java, System.getProperty("weather.account", "https://account.example"))
    }

    companion object {

        /**
         * Values for sendVerifyCode's type argument. Calls that omit type send 1.
         */
        const val VERIFY_CODE_TYPE_REGISTER_OR_LOGIN = 1
        const val VERIFY_CODE_TYPE_UPDATE_LOGIN_PASSWORD = 2
        const val VERIFY_CODE_TYPE_UPDATE_PHONE_NUMBER_FIRST = 3
        const val VERIFY_CODE_TYPE_UPDATE_PHONE_NUMBER_SECOND = 4
    }

    fun sendVerifyCode(lifecycleTransformer: LifecycleTransformer<String>,
                       callback: ResponseCallback<String>,
                       phoneNo: String, type: Int = VERIFY_CODE_TYPE_REGISTER_OR_LOGIN) {
        request(mineApiService.requestSendVerifyCode(phoneNo, type), lifecycleTransformer,
                DefaultResponseParse(callback, String::class.java))
    }

    fun phoneNoLoginOrRegistration(lifecycleTransformer: LifecycleTransformer<String>,
                                   callback: ResponseCallback<UserLoginEntity>,
                                   phoneNo: String, verifyCode: String) {
        request(mineApiService.requestPhoneNoLoginOrRegistration(phoneNo, verifyCode), lifecycleTransformer,
                DefaultResponseParse(callback, UserLoginEntity::class.java))
    }

    fun registration(lifecycleTransformer: LifecycleTransformer<String>,
                     callback: ResponseCallback<UserLoginEntity>,
                     phoneNo: String, password: String, verifyCode: String) {
        request(mineApiService.requestUserRegistration(phoneNo, password, verifyCode), lifecycleTransformer,
                DefaultResponseParse(callback, UserLoginEntity::class.java))
    }

    fun login(lifecycleTransformer: LifecycleTransformer<String>,
              callback: ResponseCallback<UserLoginEntity>,
              phoneNo: String, password: String) {
        request(mineApiService.requestUserLogin(phoneNo, password),
                lifecycleTransformer, DefaultResponseParse(callback, UserLoginEntity::class.java))
    }

    fun resetPassword(lifecycleTransformer: LifecycleTransformer<String>,
                      callback: ResponseCallback<String>,
                      phoneNo: String, password: String, verifyCode: String) {
        request(mineApiService.requestUserPasswordReset(phoneNo, password, verifyCode), lifecycleTransformer,
                DefaultResponseParse(callback, String::class.java))
    }

    fun logout(lifecycleTransformer: LifecycleTransformer<String>, callback: ResponseCallback<String>) {
        request(mineApiService.requestUserLogout(),
                lifecycleTransformer, DefaultResponseParse(callback, String::class.java))
    }

    fun feedback(lifecycleTransformer: LifecycleTransformer<String>, callback: ResponseCallback<String>, feedback: String) {
        // Unlike the other calls, this one builds a fresh service on every call from
        // DomainConfig.currentApiDomain(). Feedback therefore goes to whichever API domain is
        // current at that moment, not to the account base URL.
        request(HttpRequest<MineApiService>()
                .buildApiService(MineApiService::class.java, DomainConfig.currentApiDomain())
                .requestFeedback(feedback), lifecycleTransformer,
                DefaultResponseParse(callback, String::class.java))
    }

    fun uploadUserImage(lifecycleTransformer: LifecycleTransformer<String>,
                        callback: ResponseCallback<UploadUserImageResponse>, userImage: File) {
        // When the file is missing, no request is sent and onFailed runs at once, on the calling
        // thread, with a RequestException.
        if (userImage.exists()) {
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), userImage)
            // The file body goes into a multipart part under the form field avatar, with the
            // file's own name as the filename.
            val upLoadImageMap = MultipartBody.Part.createFormData("avatar", userImage.name, requestFile)
            request(mineApiService.requestUpLoadUserImage(upLoadImageMap), lifecycleTransformer,
                    DefaultResponseParse(callback, UploadUserImageResponse::class.java))
        } else {
            callback.onFailed(RequestException("上传的头像文件不存在！"))
        }
    }

    fun updateUserInfo(lifecycleTransformer: LifecycleTransformer<String>,
                       callback: ResponseCallback<UserEntity>, userInfo: UserInfoEntity) {
        val params = mutableMapOf<String, String>()
        // token and device_type are always present. The token is whatever SimpleLocalCache
        // currently holds.
        params["token"] = SimpleLocalCache.instance().cachedUserToken
        params["device_type"] = "weather-android"
        // A null or empty nickname or avatar is left out, as are sex and birthday values of zero
        // or below. For example, sex 0 with birthday 5 sends birthday "5" and no sex key.
        if (!TextUtils.isEmpty(userInfo.user_nickname)) {
            params["user_nickname"] = userInfo.user_nickname!!
        }
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            params["avatar"] = userInfo.avatar!!
        }
        if (userInfo.sex > 0) {
            params["sex"] = userInfo.sex.toString()
        }
        if (userInfo.birthday > 0) {
            params["birthday"] = userInfo.birthday.toString()
        }
        request(mineApiService.requestUserInfo(params), lifecycleTransformer,
                DefaultResponseParse(callback, UserEntity::class.java))
    }

    // First step of a phone number change. changePhoneNoSecond sends the same two fields to a
    // separate endpoint.
    fun changePhoneNoFirst(lifecycleTransformer: LifecycleTransformer<String>,
                           callback: ResponseCallback<String>,
                           phoneNo: String, verifyCode: String) {
        request(mineApiService.requestChangePhoneNoFirst(phoneNo, verifyCode), lifecycleTransformer,
                DefaultResponseParse(callback, String::class.java))
    }

    fun changePhoneNoSecond(lifecycleTransformer: LifecycleTransformer<String>,
                            callback: ResponseCallback<String>,
                            phoneNo: String, verifyCode: String) {
        request(mineApiService.requestChangePhoneNoSecond(phoneNo, verifyCode), lifecycleTransformer,
                DefaultResponseParse(callback, String::class.java))
    }

    fun checkOtherLoginIsRegistration(lifecycleTransformer: LifecycleTransformer<String>,
                                      callback: ResponseCallback<UserLoginEntity>, unionId: String, type: Int) {
        request(mineApiService.requestCheckOtherLoginIsRegistration(unionId, type), lifecycleTransformer,
                DefaultResponseParse(callback, UserLoginEntity::class.java))
    }

    fun otherLogin(lifecycleTransformer: LifecycleTransformer<String>,
                   callback: ResponseCallback<UserLoginEntity>,
                   unionId: String, type: Int, userInfo: UserInfoEntity, verifyCode: String) {
        // Unlike updateUserInfo, a field here is skipped only when it is null, so an empty string
        // is still sent. No token or device_type is added.
        val params = mutableMapOf<String, String>()
        userInfo.username?.let {
            params["username"] = it
        }
        userInfo.password?.let {
            params["password"] = it
        }
        userInfo.user_nickname?.let {
            params["user_nickname"] = it
        }
        // sex is always sent, even when it is 0 or negative.
        params["sex"] = userInfo.sex.toString()
        userInfo.avatar?.let {
            params["avatar"] = it
        }
        request(mineApiService.requestOtherLogin(unionId, type, params, verifyCode),
                lifecycleTransformer, DefaultResponseParse(callback, UserLoginEntity::class.java))
    }

    fun bindOtherAccount(lifecycleTransformer: LifecycleTransformer<String>,
                         callback: ResponseCallback<String>,
                         unionId: String, type: Int) {
        // The service method takes type before unionId, the reverse of this method's own parameter
        // order.
        request(mineApiService.requestBindOtherAccount(type, unionId), lifecycleTransformer,
                DefaultResponseParse(callback, String::class.java))
    }

    fun unbindOtherAccount(lifecycleTransformer: LifecycleTransformer<String>,
                           callback: ResponseCallback<String>, type: Int) {
        request(mineApiService.requestUnBindOtherAccount(type),
                lifecycleTransformer, DefaultResponseParse(callback, String::class.java))
    }

    fun destructAccount(lifecycleTransformer: LifecycleTransformer<String>, callback: ResponseCallback<String>) {
        // Like logout, this sends no parameters from this class, and the reply is parsed as a
        // plain String.
        request(mineApiService.requestAccountDestruct(),
                lifecycleTransformer, DefaultResponseParse(callback, String::class.java))
    }
}
