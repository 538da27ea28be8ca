/*
 * Keeps one ad per placement id in memory; peakAd reads it in place, getAd returns and removes it.
 */
package com.almevia.msp

import com.almevia.msp.api.MSPAd

object AdCache {
    private val adCache = mutableMapOf<String, MSPAd>()

    fun peakAd(placementId: String): MSPAd? {
        return adCache[placementId]
    }

    fun getAd(placementId: String): MSPAd? {
        return adCache.remove(placementId)
    }

    fun saveAd(placement: String, ad: MSPAd) {
        adCache[placement] = ad
    }
}
