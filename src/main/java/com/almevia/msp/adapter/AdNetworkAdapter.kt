package com.almevia.msp.adapter

import android.content.Context

/** Connects one ad network's SDK to MSP. The app's AdNetworkAdapterProvider hands these in. */
interface AdNetworkAdapter {
    val adNetwork: AdNetwork

    /** What the mediation debugger shows for this adapter; null leaves it out. */
    val metadata: Metadata?

    /** Starts the network's SDK and reports the result to [listener] once it is known. */
    fun initialize(initParams: InitializationParameters, listener: AdapterInitListener, context: Context)

    data class Metadata(
        val adapterVersion: String,
        val sdkVersion: String,
    )
}
