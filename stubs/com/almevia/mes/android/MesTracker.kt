// Stand-in for the maker's event-tracking library, which is not served: it sends nothing to
// [hostUrl], but keeps each tracked event, in order, in [events] and logs it.
package com.almevia.mes.android

import android.util.Log
import com.almevia.mes.android.data.*

class MesTracker(val hostUrl: String) {
  val events = mutableListOf<Any>()

  private fun track(event: Any) {
    events.add(event)
    Log.i("MesTracker", "$hostUrl <- $event")
  }

  fun trackAdRequest(event: MesAdRequestEvent) = track(event)
  fun trackAdResponse(event: MesAdResponseEvent) = track(event)
  fun trackLoadAd(event: MesLoadAdEvent) = track(event)
  fun trackGetAd(event: MesGetAdEvent) = track(event)
  fun trackAdImpression(event: MesAdImpressionEvent) = track(event)
  fun trackAdClick(event: MesAdClickEvent) = track(event)
  fun trackAdHide(event: MesAdHideEvent) = track(event)
  fun trackAdReport(event: MesAdReportEvent) = track(event)
  fun trackSdkInit(event: MesSdkInitEvent) = track(event)
}
