/*
 * Tests how MSPManager.init fetches, caches and reuses the user ID against a MockWebServer, whose
 * replies are used in the order enqueued. Init's work starts and resumes on the main looper, so
 * the test pumps that looper until the cached ID appears or a time limit passes. A direct
 * fetchAndCacheUserId call covers a failing reply.
 */
package com.almevia.msp.util

import android.content.Context
import android.os.Looper
import com.almevia.msp.MSPManager
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.MSPInitListener
import com.almevia.msp.api.MSPInitStatus
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserIdTest {
    private val context = RuntimeEnvironment.getApplication()
    private val listener = object : MSPInitListener {
        override fun onComplete(status: MSPInitStatus, message: String) {}
    }

    /** Runs the main looper, where init's coroutine starts and resumes, until [done] or [ms]. */
    private fun runMainLooper(ms: Long, done: () -> Boolean = { false }) {
        val deadline = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < deadline) {
            // Robolectric's main looper runs queued work only when idled; the sleep gives the
            // network call on other threads time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun initFetchesCachesAndReusesTheUserId() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"code":0,"id":42,"message":"ok"}"""))
        server.enqueue(MockResponse().setBody("""{"code":3,"id":7,"message":"unknown app"}"""))
        server.start()
        // The server picks a free port, so the base URL is known only after start.
        userIdBaseUrl = server.url("/").toString()
        val params = InitializationParameters(
            orgId = 5, appId = 6, mesHostUrl = "http://mes.test",
            parameters = mapOf("ppid" to "p-1", "email" to "a@b.test"), prebidAPIKey = "key-1",
        )
        // With no provider, no adapter is started and only init's own work runs.
        MSPManager.adNetworkAdapterProvider = null

        MSPManager.init(params, listener, context, System.currentTimeMillis())
        runMainLooper(10_000) { UserId.getCachedUserId() != null }
        assertEquals(42L, UserId.getCachedUserId())
        val sent = JSONObject(server.takeRequest().body.readUtf8())
        // No advertising ID is available in this test, so advertisingId goes out as an empty
        // string.
        assertEquals(listOf(5, 6, "p-1", "a@b.test", "", "key-1"),
            listOf("orgId", "appId", "ppid", "email", "advertisingId", "prebidAPIKey").map { sent.get(it) })

        // With the ID cached, init fetches nothing.
        MSPManager.init(params, listener, context, System.currentTimeMillis())
        runMainLooper(500)
        assertEquals(1, server.requestCount)

        // A non-zero code gives null and caches nothing.
        context.getSharedPreferences("msp_sdk_userId", Context.MODE_PRIVATE).edit().clear().commit()
        val request = UserIdRequest(5, 6, "p-2", "", "", "key-1")
        // This uses the second enqueued reply, code 3.
        assertNull(runBlocking { UserId.fetchAndCacheUserId(request) })
        assertNull(UserId.getCachedUserId())

        // An org id of 0 never reaches the service.
        MSPManager.init(params.copy(orgId = 0), listener, context, System.currentTimeMillis())
        runMainLooper(500)
        // 2 is the first init's fetch plus the direct call above.
        assertEquals(2, server.requestCount)
        server.shutdown()
    }
}
