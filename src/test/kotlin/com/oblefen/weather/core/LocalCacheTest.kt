/*
 * Checks that what SimpleLocalCache stores is read back after the cache is installed again on the
 * same application, and that removing and clearing also last across such a reopen. One test writes
 * a token, a user, two chosen cities and version info, reopens and checks each, then removes or
 * clears every one and reopens again.
 */
package com.oblefen.weather.core

import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.entrance.model.entity.CheckVersionEntity
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import com.oblefen.weather.mine.model.UserEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the app stores in SimpleLocalCache comes back after a fresh install() (a new process). */
@RunWith(RobolectricTestRunner::class)
class LocalCacheTest {
    /**
     * Installs the cache again on the Robolectric application and returns the new instance, so
     * every later read has to come from what was persisted and not from the old object's fields.
     */
    private fun reopen(): SimpleLocalCache {
        SimpleLocalCache.install(RuntimeEnvironment.getApplication())
        return SimpleLocalCache.instance()
    }

    @Test
    fun storedValuesSurviveAndClear() {
        val cache = SimpleLocalCache.instance()
        // The second call passes an empty token, yet after reopening the stored token is still
        // "t0k3n", so that call must leave the stored value alone.
        cache.cacheUserToken("t0k3n").cacheUserToken("")
        // The nickname goes in percent-encoded; the check after reopening expects the decoded form
        // back.
        cache.cacheUserEntity(UserEntity(7, 1, 0L, "%E5%B0%8F%E6%98%8E", "", "13800000000"))
        val beijing = CityEntity(1010101, "北京市", "", true, "1°/9°")
        val guangzhou = CityEntity(1050101, "广州市")
        cache.cacheChooseCitys(mutableListOf(beijing, guangzhou))
        cache.cacheCheckVersionEntity(CheckVersionEntity("2.6.0", "http://h/a.apk", 1, "新版本"))

        var again = reopen()
        assertEquals("t0k3n", again.cachedUserToken)
        assertEquals("小明", again.cachedUser.user_nickname)
        again.cacheUserEntity(UserEntity(7, 1, 0L, "100%满意", "", "13800000000")) // not URL-encoded: kept as it is
        assertEquals("100%满意", again.cachedUser.user_nickname)
        assertTrue(again.isUserLogin)
        // The comparison uses CityEntity equality and also checks order: Beijing stays first.
        assertEquals(listOf(beijing, guangzhou), again.cachedChooseCitys)
        assertEquals("http://h/a.apk", again.cachedCheckVersion.pack_add)

        // Removes one entry by value; after the reopen only Guangzhou is left, so the removal was
        // persisted.
        again.removeCacheChooseCitys(beijing)
        again.clearCacheUser()
        again.clearCachedUserToken()
        again.clearCachedCheckVersion()
        again = reopen()
        assertEquals(listOf(guangzhou), again.cachedChooseCitys)
        assertFalse(again.isUserLogin)
        assertNull(again.cachedUserToken)
        assertNull(again.cachedCheckVersion)
    }
}
