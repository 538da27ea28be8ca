// Stand-in for the event data of the maker's event-tracking library, which is not served.
package com.almevia.mes.android.data

import com.almevia.mes.protos.ErrorCode
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.models.openrtb.BidRequest

enum class MesAdType { AD_TYPE_UNSPECIFIED, AD_TYPE_DISPLAY, AD_TYPE_NATIVE }

data class MesAdRequestExt(
  val advPlacementId: String,
  val position: Int,
  val adnwPlacementId: String,
  val buckets: List<String>,
  val adSlotId: String,
  val userId: String,
)

data class MesAdRequest(
  val ts: Long,
  val bidRequest: BidRequest,
  val requestExt: MesAdRequestExt,
  val org: String,
  val app: String,
  val isFromCache: Boolean,
)

data class MesAdResponse(
  val adLoadedTs: Long,
  val adType: MesAdType,
  val winnerBid: Bid,
  val title: String?,
  val body: String?,
  val advertiser: String?,
  val adScreenshot: ByteArray? = null,
  val fullScreenshot: ByteArray? = null,
)

data class MesAdRequestEvent(val adRequest: MesAdRequest, val sdkVersion: String)

data class MesAdResponseEvent(
  val adRequest: MesAdRequest,
  val adResponse: MesAdResponse?,
  val latency: Int,
  val errorCode: ErrorCode,
  val errorMessage: String?,
  val sdkVersion: String,
)

data class MesLoadAdEvent(
  val adRequest: MesAdRequest,
  val adResponse: MesAdResponse?,
  val org: String,
  val app: String,
  val latency: Int,
  val errorCode: ErrorCode,
  val errorMessage: String?,
  val filledFromCache: Boolean,
  val sdkVersion: String,
)

data class MesGetAdEvent(
  val adRequest: MesAdRequest,
  val adResponse: MesAdResponse,
  val errorCode: ErrorCode,
  val errorMessage: String?,
  val sdkVersion: String,
)

data class MesAdImpressionEvent(
  val adRequest: MesAdRequest,
  val adResponse: MesAdResponse,
  val sdkVersion: String,
)

data class MesAdClickEvent(
  val adRequest: MesAdRequest,
  val adResponse: MesAdResponse,
  val sdkVersion: String,
)

data class MesAdHideEvent(
  val adRequest: MesAdRequest,
  val adResponse: MesAdResponse,
  val reason: String,
  val sdkVersion: String,
)

data class MesAdReportEvent(
  val adRequest: MesAdRequest,
  val adResponse: MesAdResponse,
  val reason: String,
  val description: String?,
  val sdkVersion: String,
)

data class MesSdkInitEvent(
  val org: String,
  val app: String,
  val latency: Int,
  val totalCompleteTime: Int,
  val completeTimeByAdNetwork: Map<String, Int>,
  val sdkVersion: String,
)
