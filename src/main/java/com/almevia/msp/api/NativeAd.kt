/*
 * A native ad whose title, body and advertiser go into tracked responses.
 */
package com.almevia.msp.api

interface NativeAd : MSPAd {
    val title: String?
    val body: String?
    val advertiser: String?
}
