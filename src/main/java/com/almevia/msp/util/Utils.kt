package com.almevia.msp.util

import android.content.Context
import com.almevia.mes.android.MesTracker
import com.almevia.msp.api.MSPAd
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The device's advertising ID, or null when Google Play services can't give one. */
suspend fun getAdvertisingId(context: Context): String? = withContext(Dispatchers.IO) {
  try {
    AdvertisingIdClient.getAdvertisingIdInfo(context).id
  } catch (e: Exception) {
    Logger.debug("No advertising ID: $e")
    null
  }
}

fun getMesTracker(hostUrl: String): MesTracker = MesTracker(hostUrl)

/** The experiment buckets in the ad's info under "buckets"; none without an ad. */
fun getBuckets(ad: MSPAd?): List<String> =
  (ad?.adInfo?.get("buckets") as? List<*>)?.map { it.toString() } ?: emptyList()
