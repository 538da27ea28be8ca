/*
 * Tests MSPManager.init and the mediation debugger under Robolectric, with fake adapters handed in
 * through the adapter provider. The init helper installs a provider that finds adapters by network
 * and then calls init. Tests check what init stored on MSPManager and AdConfigManager, which
 * adapters it waited for, and when the listener and the init event fired.
 */
package com.almevia.msp

import android.app.Activity
import android.content.Context
import android.widget.ScrollView
import android.widget.TextView
import com.almevia.mes.android.data.MesSdkInitEvent
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.MSPInitListener
import com.almevia.msp.api.MSPInitStatus
import com.almevia.msp.auction.AdConfigManager
import com.almevia.msp.debug.DebugActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MSPManagerTest {
    private val params = InitializationParameters(orgId = 0, appId = 8, mesHostUrl = "http://mes.test")
    /**
     * Every status passed to the listener, in order; its size shows how many times init completed.
     */
    private val statuses = mutableListOf<MSPInitStatus>()
    private val listener = object : MSPInitListener {
        override fun onComplete(status: MSPInitStatus, message: String) {
            statuses += status
        }
    }

    /** Calls back inside initialize when given [syncStatus], else waits for the test. */
    private class TestAdapter(
        override val adNetwork: AdNetwork,
        override val metadata: AdNetworkAdapter.Metadata?,
        val syncStatus: AdapterInitStatus? = null,
    ) : AdNetworkAdapter {
        /**
         * Kept so the test can report for an adapter after initialize has returned, when no
         * syncStatus was given.
         */
        lateinit var listener: AdapterInitListener
        var metadataMapSeen: Map<AdNetwork, AdNetworkAdapter.Metadata>? = null
        var paramsSeen: InitializationParameters? = null

        override fun initialize(initParams: InitializationParameters, listener: AdapterInitListener, context: Context) {
            this.listener = listener
            // Read while initialize runs, to show the metadata map is already in place before
            // adapters start.
            metadataMapSeen = MSPManager.adapterMetadataMap
            paramsSeen = initParams
            syncStatus?.let { listener.onComplete(adNetwork, it, "at once") }
        }
    }

    private fun init(vararg adapters: TestAdapter, context: Context = RuntimeEnvironment.getApplication()) {
        MSPManager.adNetworkAdapterProvider = object : AdNetworkAdapterProvider {
            // Networks with no matching adapter get null, which init treats as nothing to start or
            // wait for.
            override fun getAdNetworkAdapter(adNetwork: AdNetwork) = adapters.find { it.adNetwork == adNetwork }
        }
        MSPManager.init(params, listener, context, System.currentTimeMillis())
    }

    @Test
    fun initCompletesOnceEveryAdapterHasCalledBack() {
        val googleMetadata = AdNetworkAdapter.Metadata("1.2", "23.0")
        val google = TestAdapter(AdNetwork.GOOGLE, googleMetadata, AdapterInitStatus.SUCCESS)
        val meta = TestAdapter(AdNetwork.META, metadata = null)
        init(google, meta) // PREBID has no adapter: skipped, never awaited

        // META is left out because its metadata is null; only non-null metadata enters the map.
        assertEquals(mapOf(AdNetwork.GOOGLE to googleMetadata), MSPManager.adapterMetadataMap)
        assertSame(MSPManager.adapterMetadataMap, google.metadataMapSeen)
        assertSame(params, meta.paramsSeen)
        assertSame(params, AdConfigManager.initParams)
        // org and app are the Int ids turned into strings, so orgId 0 reads as "0".
        assertEquals("0" to "8", MSPManager.org to MSPManager.app)
        val tracker = MSPManager.mesTracker!!
        assertEquals("http://mes.test", tracker.hostUrl)

        google.listener.onComplete(AdNetwork.GOOGLE, AdapterInitStatus.SUCCESS, "again") // counts once
        // GOOGLE has reported twice but META not at all, so neither the listener nor the init
        // event has fired yet.
        assertTrue(statuses.isEmpty() && tracker.events.isEmpty())

        meta.listener.onComplete(AdNetwork.META, AdapterInitStatus.FAILURE, "no SDK")
        // META reported FAILURE, yet init still completes with SUCCESS.
        assertEquals(listOf(MSPInitStatus.SUCCESS), statuses)
        val event = tracker.events.single() as MesSdkInitEvent
        assertEquals("0" to "8", event.org to event.app)
        // PREBID had no adapter, so only the two started networks get a completion time.
        assertEquals(setOf("GOOGLE", "META"), event.completeTimeByAdNetwork.keys)
        // The total covers the last adapter to report, so it can't be below META's time.
        assertTrue(event.totalCompleteTime >= event.completeTimeByAdNetwork.getValue("META"))

        init() // no adapter at all: init still completes, once
        assertEquals(listOf(MSPInitStatus.SUCCESS, MSPInitStatus.SUCCESS), statuses)
        // A single event shows this tracker holds only the second init's event, not the first
        // one's.
        assertTrue(MSPManager.mesTracker!!.events.single() is MesSdkInitEvent)
    }

    @Test
    fun mediationDebuggerShowsEachNetwork() {
        init(TestAdapter(AdNetwork.GOOGLE, AdNetworkAdapter.Metadata("1.2", "23.0"), AdapterInitStatus.SUCCESS))
        val appActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MSPManager.showMediationDebugger(appActivity)

        // Robolectric records the started intent instead of opening the activity, so the test
        // builds DebugActivity from it.
        val intent = shadowOf(appActivity).nextStartedActivity
        assertEquals(DebugActivity::class.java.name, intent.component?.className)
        val debugger = Robolectric.buildActivity(DebugActivity::class.java, intent).setup().get()
        // DebugActivity's content is a ScrollView whose only child is the TextView holding the
        // report.
        val scrollView = debugger.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView
        val text = (scrollView.getChildAt(0) as TextView).text.toString()
        assertTrue(text, text.contains("Org: 0\nApp: 8"))
        assertTrue(text, text.contains("GOOGLE\n  adapter version: 1.2\n  SDK version: 23.0"))
        assertTrue(text, text.contains("META\n  no adapter found"))
    }
}
