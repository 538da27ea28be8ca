package com.almevia.msp.api

/** An ad as the SDK hands it to the app; [adInfo] holds what the network told about it. */
interface MSPAd {
    val adInfo: Map<String, Any?>
}
