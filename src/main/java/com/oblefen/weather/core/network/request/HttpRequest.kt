/*
 * Builds Retrofit service objects for a given interface and base URL, each time over a new
 * OkHttpClient from one shared, already configured builder. Calls pass through LogInterceptor
 * first, which logs the request and a peek at the response through NNLogger. The network-level
 * HttpLoggingInterceptor logs full bodies only when BuildConfig.DEBUG_ABLE is true. Response
 * bodies are converted by the scalars converter or Gson, and service methods may return RxJava 2
 * types.
 */
package com.oblefen.weather.core.network.request

import com.oblefen.weather.BuildConfig
import com.oblefen.weather.core.record.NNLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class HttpRequest<ApiService : Any> {
    /**
     * One value in seconds, used for the connect, read and write timeouts alike.
     */
    private val communicationTimeoutTime: Long = 5L

    private val httpLoggingInterceptor =
        HttpLoggingInterceptor().setLevel(if (BuildConfig.DEBUG_ABLE) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)

    private val headerInterceptor = Interceptor {
        val headerBuilder = it.request().newBuilder()
        return@Interceptor it.proceed(addHeader(headerBuilder).build())
    }

    /**
     * The network interceptor sees each request as sent on the wire. LogInterceptor is an
     * application interceptor, so it runs once per call.
     */
    private val okHttpBuilder = OkHttpClient.Builder()
        .addNetworkInterceptor(httpLoggingInterceptor)
        .addInterceptor(LogInterceptor())
        .connectTimeout(communicationTimeoutTime, TimeUnit.SECONDS)
        .readTimeout(communicationTimeoutTime, TimeUnit.SECONDS)
        .writeTimeout(communicationTimeoutTime, TimeUnit.SECONDS)

    private fun buildOkHttpClient(): OkHttpClient {
        return okHttpBuilder.build()
    }

    /**
     * Retrofit rejects a domain whose path does not end in "/". Converters are tried in order, so
     * String and primitive bodies go to the scalars converter and all other types go to Gson.
     */
    fun buildApiService(apiService: Class<ApiService>, domain : String): ApiService {
        return Retrofit.Builder()
            .client(buildOkHttpClient())
            .baseUrl(domain)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(apiService)
    }

    protected fun addHeader(headerBuilder: Request.Builder): Request.Builder {
        return headerBuilder
    }

    class LogInterceptor : Interceptor {
        val tag = "Retrofit"
        // A new formatter per use, as calls on several threads share this interceptor.
        val format get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            NNLogger.i("${format.format(Date())} Requeste \nmethod:${request.method()}\nurl:${request.url()}\nbody:${request.body()?.toString()}")
            val response = chain.proceed(request)
            // peekBody copies at most 1024 bytes without consuming the body, so the caller can
            // still read it in full. Longer bodies appear cut off in the log.
            NNLogger.i("${format.format(Date())} Response " + "\nsuccessful:${response.isSuccessful}" + "\nbody:${response.peekBody(1024)?.string()}")
            return response
        }
    }

}
