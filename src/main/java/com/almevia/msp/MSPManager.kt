/*
 * Runs one-time startup of the ad stack: records org and app ids, asks adNetworkAdapterProvider
 * for an adapter per AdNetwork entry, starts each, then sets up ad configuration and, for positive
 * orgId, a user id in the background. Adapter callbacks and the end of init share the timing maps
 * and a flag, and the caller's listener hears SUCCESS once every adapter has reported and the
 * synchronous part is over. The status is SUCCESS even when some adapters reported FAILURE, and if
 * an adapter never calls back the listener is not called.
 */
package com.almevia.msp

import android.content.Context
import android.content.Intent

import com.almevia.mes.android.MesTracker
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.MSPInitListener
import com.almevia.msp.api.MSPInitStatus
import com.almevia.msp.auction.AdConfigManager
import com.almevia.msp.auction.BidderProvider
import com.almevia.msp.debug.DebugActivity
import com.almevia.msp.util.Logger
import com.almevia.msp.util.MesTrackerExt
import com.almevia.msp.util.UserId
import com.almevia.msp.util.UserIdRequest
import com.almevia.msp.util.getAdvertisingId
import com.almevia.msp.util.getMesTracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MSPManager {
    const val version = "2.5.0-newsbreak-msp-migration"

    var bidLoaderProvider: BidLoaderProvider? = null

    /**
     * Must be set before init; when null, no adapters are built and init completes right away.
     */
    var adNetworkAdapterProvider: AdNetworkAdapterProvider? = null

    var bidderProvider: BidderProvider? = null

    /**
     * Empty until init sets them from the numeric org and app ids.
     */
    var org = ""
        private set
    var app = ""
        private set

    /**
     * Holds an entry only for networks whose adapter exists and exposes non-null metadata.
     */
    var adapterMetadataMap: Map<AdNetwork, AdNetworkAdapter.Metadata>? = null
        private set
    var mesTracker: MesTracker? = null
        private set
    /**
     * Set at the end of init's synchronous part and read when timing is reported.
     */
    private var initLatencyMs: Long = 0

    fun init(
        initParams: InitializationParameters,
        sdkInitListener: MSPInitListener,
        context: Context,
        initStartTimeMs: Long,
    ) {
        // Store orgId and appId
        org = initParams.orgId.toString()
        app = initParams.appId.toString()
        mesTracker = getMesTracker(initParams.mesHostUrl)

        // Initialize the adapters
        val adaptersMetadataMap = mutableMapOf<AdNetwork, AdNetworkAdapter.Metadata>()
        val adapters = mutableListOf<AdNetworkAdapter>()
        // Adapters are started later in this enum order.
        AdNetwork.entries.forEach { adNetwork ->
            val adapter: AdNetworkAdapter? = adNetworkAdapterProvider?.getAdNetworkAdapter(adNetwork)
            if (adapter == null) {
                Logger.info("$adNetwork: adapter not found")
            } else {
                Logger.info("$adNetwork: adapter instance created successfully")
                // An adapter without metadata is still initialized; it only stays out of the map.
                adapter.metadata?.let {
                    adaptersMetadataMap[adNetwork] = it
                }
            }
            adapter?.let {
                adapters.add(it)
            }
        }
        adapterMetadataMap = adaptersMetadataMap

        // Despite the name, values are durations in ms from each adapter's start, not clock times.
        val adaptersInitCompleteTimeMs = mutableMapOf<AdNetwork, Long>()
        val adaptersInitStartTimeMs = mutableMapOf<AdNetwork, Long>()
        // Captured by the listener below, which sees the later assignment, so callbacks made
        // during the start loop do not report early.
        var syncInitDone = false
        val adapterInitListener = object : AdapterInitListener {
            val results = mutableMapOf<AdNetwork, AdapterInitStatus>()

            override fun onComplete(adNetwork: AdNetwork, adapterInitStatus: AdapterInitStatus, message: String) {
                if (adapterInitStatus == AdapterInitStatus.SUCCESS) {
                    Logger.info("adapter $adNetwork is initialized: ${adapterInitStatus.message}")
                } else if (adapterInitStatus == AdapterInitStatus.FAILURE) {
                    Logger.info("adapter $adNetwork failed to init: $message")
                }

                results[adNetwork] = adapterInitStatus
                // A network with no recorded start time still counts toward results but gets no
                // duration.
                adaptersInitStartTimeMs[adNetwork]?.let {
                    adaptersInitCompleteTimeMs[adNetwork] = (System.currentTimeMillis() - it)
                    Logger.info("Initializing adapter ${adNetwork.name} complete. duration:${adaptersInitCompleteTimeMs[adNetwork]} ms")
                }

                // Results are keyed by network, so repeated callbacks from one network count once
                // toward this total. Callbacks made before init's end are completed there.
                if (syncInitDone && results.size == adapters.size) {
                    handleAllAdaptersComplete(
                        listener = sdkInitListener,
                        initStartTimeMs,
                        adaptersInitCompleteTimeMs,
                    )
                }
            }
        }

        for (adapter in adapters) {
            Logger.info("Initializing adapter start: ${adapter::class.simpleName}")
            // Recorded before initialize so a callback made inside initialize already finds its
            // start time.
            adaptersInitStartTimeMs[adapter.adNetwork] = System.currentTimeMillis()
            adapter.initialize(initParams, adapterInitListener, context)
        }

        // Initialize AdConfigManager
        AdConfigManager.initialize(context, initParams)

        // Initialize User ID
        if (initParams.orgId > 0) {
            UserId.initialize(context)

            val cachedUserId = UserId.getCachedUserId()

            if (cachedUserId != null) {
                Logger.debug("Cached User ID: $cachedUserId")
            } else if (initParams.appId < 0) {
                Logger.debug("No appId provided. Skipping User ID fetching.")
            } else {
                Logger.debug("No cached User ID. Fetching from server...")
                // Not awaited, so init can finish and report success before the user id arrives.
                CoroutineScope(Dispatchers.Main).launch {
                    // Fetch user data from init params and context
                    val orgId = initParams.orgId
                    val appId = initParams.appId
                    // A missing or non-String value becomes an empty string; the same holds for
                    // email and a null advertising id.
                    val ppid = initParams.parameters["ppid"] as? String ?: ""
                    val advertisingId = getAdvertisingId(context) ?: ""
                    val email = initParams.parameters["email"] as? String ?: ""
                    val prebidAPIKey = initParams.prebidAPIKey

                    // Create user ID request
                    val userIdRequest = UserIdRequest(
                        orgId = orgId,
                        appId = appId,
                        ppid = ppid,
                        advertisingId = advertisingId,
                        email = email,
                        prebidAPIKey = prebidAPIKey
                    )

                    val fetchedUserId = UserId.fetchAndCacheUserId(userIdRequest)
                    if (fetchedUserId != null) {
                        Logger.debug("User ID fetched and cached: $fetchedUserId")
                    } else {
                        Logger.debug("Failed to fetch user ID.")
                    }
                }
            }
        } else {
            Logger.debug("Skipping User ID fetching for in-house App: orgId = ${initParams.orgId}.")
        }

        // Covers only the synchronous part of init.
        initLatencyMs = System.currentTimeMillis() - initStartTimeMs
        Logger.info("MSP init latency: $initLatencyMs ms")
        // Adapters that all called back inside the loop above, or no adapters at all.
        syncInitDone = true
        // With zero adapters both sizes are 0 and success is reported here at once.
        if (adapterInitListener.results.size == adapters.size) {
            handleAllAdaptersComplete(sdkInitListener, initStartTimeMs, adaptersInitCompleteTimeMs)
        }
    }

    private fun handleAllAdaptersComplete(
        listener: MSPInitListener,
        initStartTsMs: Long,
        completeTimeMs: Map<AdNetwork, Long>,
    ) {
        // The caller hears success before timing is computed and sent.
        listener.onComplete(MSPInitStatus.SUCCESS, MSPInitStatus.SUCCESS.message)

        val initEndTimeMs = System.currentTimeMillis()
        // Example: start 1000 and end 1450 give 450 ms, which includes time spent waiting for the
        // slowest adapter.
        val totalCompleteTime = initEndTimeMs - initStartTsMs
        Logger.info("Initializing MSP complete. duration:$totalCompleteTime ms")

        // Keys become network names and durations are narrowed to Int for the tracker.
        val completeTimeByAdNetwork = completeTimeMs.mapKeys { it.key.name }.mapValues { it.value.toInt() }
        // No tracking happens when init got a null tracker.
        mesTracker?.let {
            with(MesTrackerExt) {
                it.trackSdkInit(
                    org = org,
                    app = app,
                    latency = initLatencyMs.toInt(),
                    totalCompleteTime = totalCompleteTime.toInt(),
                    completeTimeByAdNetwork = completeTimeByAdNetwork,
                )
            }
        }
    }

    fun showMediationDebugger(context: Context) {
        // Opens the debug screen from whatever context the caller passes.
        val intent = Intent(context, DebugActivity::class.java)
        context.startActivity(intent)
    }
}
