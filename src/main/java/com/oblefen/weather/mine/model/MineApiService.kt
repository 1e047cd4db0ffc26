/*
 * Declares the Retrofit contract for the account features. Each method maps to one form-encoded or
 * multipart POST under /User/, except feedback, which goes to /api/home/app/setFeedBack. Every
 * method returns the raw response body as an RxJava Observable<String>, so decoding the reply is
 * left to the caller. Most calls add device_type, which defaults to "weather-android", and calls
 * made for a signed-in user default token to SimpleLocalCache.instance().cachedUserToken. Kotlin
 * evaluates default arguments at each call, so the token is read from the cache at request time
 * and must already be stored by then, though a caller may still pass an explicit token.
 */
package com.oblefen.weather.mine.model

import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * requestOtherLogin and requestCheckOtherLoginIsRegistration post to the same
 * /User/otherLogin.html and differ in is_test (2 versus 1 by default); only requestOtherLogin
 * sends the userInfo map and a verification code, while the check sends just unionid and type.
 * Changing the phone number spans /User/verification.html and /User/replace.html, and each of
 * these sends the number, a verification code and the cached token. requestSendVerifyCode,
 * requestUserPasswordReset and requestUserInfo send no device_type, and requestUserInfo sends only
 * what its map holds, with no token field added. requestUpLoadUserImage sends the token and
 * device_type as multipart parts alongside the image part.
 */
interface MineApiService {

    /**
     * request send verification
     */
    @FormUrlEncoded
    @POST("/User/send.html")
    fun requestSendVerifyCode(
        @Field("username") phoneNo: String,
        @Field("type") verifyCodeType: Int
    ): Observable<String>


    /**
     * request phone no login or registration
     */
    @FormUrlEncoded
    @POST("/User/entrance.html")
    fun requestPhoneNoLoginOrRegistration(
        @Field("username") phoneNo: String,
        @Field("verification_code") password: String, //验证码、密码
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>

    /**
     * request other account login or registration
     */
    @FormUrlEncoded
    @POST("/User/otherLogin.html")
    fun requestOtherLogin(
        @Field("unionid") unionId: String,
        @Field("type") type: Int,
        @FieldMap userInfo: Map<String, String>,
        @Field("verification_code") verifyCode: String,
        @Field("is_test") is_test: Int = 2,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * request check second login success is registration
     */
    @FormUrlEncoded
    @POST("/User/otherLogin.html")
    fun requestCheckOtherLoginIsRegistration(
        @Field("unionid") unionId: String,
        @Field("type") type: Int,
        @Field("is_test") is_test: Int = 1,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * request user password reset
     */
    @FormUrlEncoded
    @POST("/User/passwordReset.html")
    fun requestUserPasswordReset(
        @Field("username") phoneNo: String,
        @Field("password") password: String,
        @Field("verification_code") verifyCode: String
    ): Observable<String>


    /**
     * request user registration | create count
     */
    @FormUrlEncoded
    @POST("/User/register.html")
    fun requestUserRegistration(
        @Field("username") phoneNo: String,
        @Field("password") password: String,
        @Field("verification_code") verifyCode: String,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * request user login
     */
    @FormUrlEncoded
    @POST("/User/login.html")
    fun requestUserLogin(
        @Field("username") phoneNo: String,
        @Field("password") password: String,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * request upload user info
     */
    @FormUrlEncoded
    @POST("/User/userInfo.html")
    fun requestUserInfo(@FieldMap userInfo: Map<String, String>): Observable<String>


    /**
     * request change mobile no first
     */
    @FormUrlEncoded
    @POST("/User/verification.html")
    fun requestChangePhoneNoFirst(
        @Field("username") phoneNo: String,
        @Field("verification_code") verifyCode: String,
        @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * request change mobile no second
     */
    @FormUrlEncoded
    @POST("/User/replace.html")
    fun requestChangePhoneNoSecond(
        @Field("username") phoneNo: String,
        @Field("verification_code") verifyCode: String,
        @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * upload user image
     */
    @Multipart
    @POST("/User/avatar.html")
    fun requestUpLoadUserImage(
        @Part userImage: MultipartBody.Part,
        @Part("token") token: String = SimpleLocalCache.instance().cachedUserToken,
        @Part("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * user logout
     */
    @FormUrlEncoded
    @POST("/User/logout.html")
    fun requestUserLogout(
        @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * request bind other account
     */
    @FormUrlEncoded
    @POST("/User/bind.html")
    fun requestBindOtherAccount(
        @Field("type") accountType: Int,
        @Field("unionid") unionId: String,
        @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * request un bind other account
     */
    @FormUrlEncoded
    @POST("/User/Untying.html")
    fun requestUnBindOtherAccount(
        @Field("type") accountType: Int,
        @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * 注销账号
     */
    @FormUrlEncoded
    @POST("/User/cancel.html")
    fun requestAccountDestruct(
        @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>


    /**
     * request feedback
     */
    @FormUrlEncoded
    @POST("/api/home/app/setFeedBack")
    fun requestFeedback(
        @Field("describe") feedback: String,
        @Field("type") type: Int = 3,
        @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken,
        @Field("device_type") device: String = "weather-android"
    ): Observable<String>

}
