package com.oblefen.weather.core

import com.oblefen.weather.StandIn
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.basic.responseparse.DefaultListResponseParse
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.HttpObserver
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.entrance.model.EntranceApi
import com.oblefen.weather.entrance.model.entity.CheckVersionEntity
import com.oblefen.weather.entrance.model.entity.HotCityResponse
import com.oblefen.weather.home.model.HomeApi
import com.oblefen.weather.home.model.entity.AirQualityRankEntity
import com.oblefen.weather.home.model.entity.RainInfoResponse
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** The app's Api classes → HttpRequest → Retrofit → the response parsers → ResponseCallback, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * Keeps whichever callback arrived; done is set by either one, so await stops on a failure as
     * well as on a success.
     */
    private class Reply<T> : ResponseCallback<T> {
        var value: T? = null
        var error: RequestException? = null
        var done = false
        override fun onSuccess(response: T?) { value = response; done = true }
        override fun onFailed(ex: RequestException) { error = ex; done = true }
    }

    /**
     * Binds to an Observable that never emits, so no lifecycle event disposes the request while
     * the test waits.
     */
    private fun <T> unbound(): LifecycleTransformer<T> = RxLifecycle.bind(Observable.never<Any>())

    /**
     * Fails with "no reply" if neither callback fires within StandIn.waitFor's default 5000 ms.
     */
    private fun <T> await(reply: Reply<T>): Reply<T> = reply.also { assertTrue("no reply", StandIn.waitFor { it.done }) }

    @Before
    fun server() {
        // Reading the lazy property starts the server once per JVM and sets the weather.api and
        // weather.account properties to its address.
        StandIn.server
    }

    @Test
    fun eachKindOfEndpointReachesOnSuccessParsed() {
        // raw body through DefaultResponseParse
        val version = await(Reply<CheckVersionEntity>().also { EntranceApi().checkVersion(unbound(), it) })
        // The address itself is the assertion message, so a failure shows what came back.
        assertTrue(version.value!!.pack_add, version.value!!.pack_add.endsWith("/download/weather.apk"))
        // typed BasicResponse through Gson
        val hot = await(Reply<BasicResponse<HotCityResponse>>().also { EntranceApi().getHotCity(unbound(), it) })
        assertEquals(1, hot.value!!.code)
        assertTrue(hot.value!!.data!!.domestic.any { it.areaid == 1010101 && it.city.startsWith("北京") })
        // raw list through DefaultListResponseParse
        val rank = await(Reply<List<AirQualityRankEntity.AirlistEntity>>().also { HomeApi().getAirQualityRankPage(unbound(), it, 1) })
        assertTrue(rank.value!!.isNotEmpty() && rank.value!!.all { it.city.isNotEmpty() && it.rankid > 0 })
    }

    @Test
    fun failuresReachOnFailedWithTheirMessage() {
        // the server's own error code and message
        val unknown = await(Reply<RainInfoResponse>().also { HomeApi().getRainInfo(unbound(), it, "999") })
        assertNull(unknown.value)
        // The server's msg text reaches the exception unchanged, and its code 0 becomes errorCode.
        assertEquals("未知的地区：999", unknown.error!!.message)
        assertEquals(0, unknown.error!!.errorCode)
        // another code in a list envelope, and a RequestException in the stream, keep their code
        val list = Reply<List<AirQualityRankEntity.AirlistEntity>>()
        // The envelope carries code 10001 with an empty data string; the parser must report that
        // code through onFailed and not as a parse error.
        DefaultListResponseParse(list, AirQualityRankEntity.AirlistEntity::class.java).onSuccess("""{"code":10001,"msg":"请重新登录","data":""}""")
        assertEquals(listOf("请重新登录", 10001), listOf(list.error!!.message, list.error!!.errorCode))
        val stream = Reply<String>()
        // A RequestException that arrives as a stream error keeps its own code when passed on.
        HttpObserver(stream, null).onError(RequestException("请重新登录", 10001))
        assertEquals(10001, stream.error!!.errorCode)
        // nobody listening: the network message of HttpObserver
        val port = ServerSocket(0).use { it.localPort }
        val api = System.getProperty("weather.api")
        System.setProperty("weather.api", "http://127.0.0.1:$port/")
        try {
            val down = await(Reply<CheckVersionEntity>().also { EntranceApi().checkVersion(unbound(), it) })
            assertEquals("网络环境异常", down.error!!.message)
        } finally {
            System.setProperty("weather.api", api)
        }
    }
}
