/*
 * Turns an ad request, an optional winning Bid, the ad and its experiment buckets into MES
 * tracking events, and hands each event to the matching MesTracker method. Every public extension
 * builds its request part through getMesAdRequest. When an ad exists, it builds the response part
 * through getMesAdResponse, then stamps the event with MSPManager.version. When no winning bid is
 * known, getMockedBid fills the response's bid from the ad's own info, so a built response always
 * carries a bid. The get-ad, hide and report variants send nothing at all when adRequest is null.
 */
package com.almevia.msp.util

import com.almevia.mes.android.MesTracker
import com.almevia.mes.android.data.MesAdClickEvent
import com.almevia.mes.android.data.MesAdHideEvent
import com.almevia.mes.android.data.MesAdImpressionEvent
import com.almevia.mes.android.data.MesAdReportEvent
import com.almevia.mes.android.data.MesAdRequest
import com.almevia.mes.android.data.MesAdRequestEvent
import com.almevia.mes.android.data.MesAdRequestExt
import com.almevia.mes.android.data.MesAdResponse
import com.almevia.mes.android.data.MesAdResponseEvent
import com.almevia.mes.android.data.MesAdType
import com.almevia.mes.android.data.MesGetAdEvent
import com.almevia.mes.android.data.MesLoadAdEvent
import com.almevia.mes.android.data.MesSdkInitEvent
import com.almevia.mes.protos.ErrorCode
import com.almevia.msp.MSPManager
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.MSPAd
import com.almevia.msp.api.NativeAd
import org.json.JSONObject
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.models.openrtb.BidRequest

object MesTrackerExt {

  // Builds a placeholder bid from the ad's info, used when there is no winning bid.
  private fun getMockedBid(ad: MSPAd): Bid {
    val bidJsonString = """
{
  "id": "",
  "impid": "",
  "adm": "",
  "adomain": [
  ],
  "crid": "",
  "ext": {
    "prebid": {
      "meta": {
        "adaptercode": "mockSeatPlaceholder"
      }
    }
  }
}
"""
    val bidJson = JSONObject(bidJsonString)
    // Price falls back to 0.0 when adInfo has no "price" or holds it as another type, such as an
    // Int or a String, because the safe cast then yields null.
    bidJson.put("price", ad.adInfo["price"] as? Double ?: 0.0)
    bidJson.optJSONObject("ext")?.let {
      it.optJSONObject("prebid")?.let {
        // Overwrites the template's adapter code with the ad's client bidder; with org.json,
        // putting a null value removes the key, so an ad without "client_bidder" leaves the bid
        // with no adapter code.
        it.optJSONObject("meta")?.put("adaptercode", ad.adInfo["client_bidder"])
      }
    }
    return Bid.fromJSONObject(bidJson)!!
  }

  /**
   * The request id prefers the winning bid's request id over the request's uuid, and isFromCache
   * is true exactly when a winning bid was passed.
   */
  private fun getMesAdRequest(
    adRequest: AdRequest,
    winnerBid: Bid?,
    ad: MSPAd?,
    buckets: List<String>
  ) = MesAdRequest(
    0L,
    bidRequest = BidRequest().apply {
      this.id = winnerBid?.requestId ?: adRequest.uuid
    },
    requestExt = MesAdRequestExt(
      advPlacementId = adRequest.placementId,
      position = adRequest.customParams["position"]?.toString()?.toIntOrNull() ?: 0,
      adnwPlacementId = ad?.adInfo?.get("adnetwork_placement_id")?.toString()
        ?: adRequest.placementId,
      buckets = buckets,
      adSlotId = adRequest.customParams["ad_slot_id"] as? String ?: "",
      userId = adRequest.customParams["user_id"] as? String
        ?: UserId.getCachedUserId()?.toString()
        ?: ""
    ),
    org = adRequest.org,
    app = adRequest.app,
    isFromCache = winnerBid != null
  )

  /**
   * Ad type is chosen from the runtime class of the ad; title, body and advertiser are filled only
   * for NativeAd and stay null for banners and other ads.
   */
  private fun getMesAdResponse(
    ad: MSPAd,
    winnerBid: Bid?
  ) = MesAdResponse(
    adLoadedTs = ad.adInfo["ad_loaded_at"] as? Long ?: 0L,
    adType = when (ad) {
      is BannerAdView -> MesAdType.AD_TYPE_DISPLAY
      is NativeAd -> MesAdType.AD_TYPE_NATIVE
      else -> MesAdType.AD_TYPE_UNSPECIFIED
    },
    winnerBid = winnerBid ?: getMockedBid(ad),
    title = (ad as? NativeAd)?.title,
    body = (ad as? NativeAd)?.body,
    advertiser = (ad as? NativeAd)?.advertiser
  )

  fun MesTracker.trackAdImpression(
    adRequest: AdRequest,
    winnerBid: Bid?,
    ad: MSPAd,
    buckets: List<String>
  ) {
    // Resolves to the MesTracker overload that takes the built event, not to this extension
    // itself.
    trackAdImpression(
      MesAdImpressionEvent(
        adRequest = getMesAdRequest(
          adRequest = adRequest,
          winnerBid = winnerBid,
          ad = ad,
          buckets = buckets
        ),
        adResponse = getMesAdResponse(ad = ad, winnerBid = winnerBid),
        sdkVersion = MSPManager.version
      )
    )
  }

  fun MesTracker.trackAdClick(
    adRequest: AdRequest,
    winnerBid: Bid?,
    ad: MSPAd,
    buckets: List<String>
  ) {
    trackAdClick(
      MesAdClickEvent(
        adRequest = getMesAdRequest(
          adRequest = adRequest,
          winnerBid = winnerBid,
          ad = ad,
          buckets = buckets
        ),
        adResponse = getMesAdResponse(ad = ad, winnerBid = winnerBid),
        sdkVersion = MSPManager.version
      )
    )
  }

  fun MesTracker.trackSdkInit(
    org: String,
    app: String,
    latency: Int,
    totalCompleteTime: Int,
    completeTimeByAdNetwork: Map<String, Int>,
  ) {
    trackSdkInit(
      MesSdkInitEvent(
        org = org,
        app = app,
        latency = latency,
        totalCompleteTime = totalCompleteTime,
        completeTimeByAdNetwork = completeTimeByAdNetwork,
        sdkVersion = MSPManager.version
      )
    )
  }

  /**
   * A null ad describes a load with no ad: the event then has no response part, and the request's
   * network placement id falls back as in getMesAdRequest.
   */
  fun MesTracker.trackLoadAd(
    adRequest: AdRequest,
    winnerBid: Bid?,
    ad: MSPAd?,
    buckets: List<String>,
    latency: Int,
    errorCode: ErrorCode,
    filledFromCache: Boolean = false,
    errorMessage: String? = null,
  ) {
    trackLoadAd(
      MesLoadAdEvent(
        adRequest = getMesAdRequest(
          adRequest = adRequest,
          winnerBid = winnerBid,
          ad = ad,
          buckets = buckets
        ),
        adResponse = ad?.run { getMesAdResponse(ad = ad, winnerBid = winnerBid) },
        org = adRequest.org,
        app = adRequest.app,
        latency = latency,
        errorCode = errorCode,
        errorMessage = errorMessage,
        filledFromCache = filledFromCache,
        sdkVersion = MSPManager.version
      )
    )
  }

  fun MesTracker.trackGetAd(
    adRequest: AdRequest?,
    winnerBid: Bid?,
    ad: MSPAd,
    buckets: List<String>,
    errorCode: ErrorCode,
    errorMessage: String? = null,
  ) {
    // When adRequest is null the get-ad event is dropped without any logging.
    adRequest?.run {
      trackGetAd(
        MesGetAdEvent(
          adRequest = getMesAdRequest(
            adRequest = adRequest,
            winnerBid = winnerBid,
            ad = ad,
            buckets = buckets
          ),
          adResponse = getMesAdResponse(ad = ad, winnerBid = winnerBid),
          errorCode = errorCode,
          errorMessage = errorMessage,
          sdkVersion = MSPManager.version
        )
      )
    }
  }

  fun MesTracker.trackAdHide(
    adRequest: AdRequest?,
    winnerBid: Bid?,
    ad: MSPAd,
    reason: String,
    adScreenshot: ByteArray? = null,
    fullScreenshot: ByteArray? = null,
    buckets: List<String>
  ) {
    adRequest?.run {
      trackAdHide(
        MesAdHideEvent(
          adRequest = getMesAdRequest(
            adRequest = adRequest,
            winnerBid = winnerBid,
            ad = ad,
            buckets = buckets
          ),
          adResponse = getMesAdResponse(ad = ad, winnerBid = winnerBid)
            .copy(adScreenshot = adScreenshot, fullScreenshot = fullScreenshot),
          reason = reason,
          sdkVersion = MSPManager.version
        )
      )
    }
  }

  fun MesTracker.trackAdReport(
    adRequest: AdRequest?,
    winnerBid: Bid?,
    ad: MSPAd,
    reason: String,
    description: String?,
    adScreenshot: ByteArray? = null,
    fullScreenshot: ByteArray? = null,
    buckets: List<String>
  ) {
    adRequest?.run {
      trackAdReport(
        MesAdReportEvent(
          adRequest = getMesAdRequest(
            adRequest = adRequest,
            winnerBid = winnerBid,
            ad = ad,
            buckets = buckets
          ),
          adResponse = getMesAdResponse(ad = ad, winnerBid = winnerBid)
            .copy(adScreenshot = adScreenshot, fullScreenshot = fullScreenshot),
          reason = reason,
          description = description,
          sdkVersion = MSPManager.version
        )
      )
    }
  }

  /**
   * Called before any ad is known, so no ad is passed and the buckets come from getBuckets(null)
   * instead of from the caller.
   */
  fun MesTracker.trackAdRequest(
    adRequest: AdRequest,
    winnerBid: Bid? = null,
  ) {
    trackAdRequest(
      MesAdRequestEvent(
        adRequest = getMesAdRequest(
          adRequest = adRequest,
          winnerBid = winnerBid,
          ad = null,
          buckets = getBuckets(null)
        ),
        sdkVersion = MSPManager.version
      )
    )
  }

  /**
   * Same shape as trackLoadAd but without org, app or cache-fill fields; the response part is null
   * when ad is null.
   */
  fun MesTracker.trackAdResponse(
    adRequest: AdRequest,
    winnerBid: Bid?,
    ad: MSPAd?,
    buckets: List<String>,
    latency: Int,
    errorCode: ErrorCode,
    errorMessage: String? = null,
  ) {
    trackAdResponse(
      MesAdResponseEvent(
        adRequest = getMesAdRequest(
          adRequest = adRequest,
          winnerBid = winnerBid,
          ad = ad,
          buckets = buckets
        ),
        adResponse = ad?.run { getMesAdResponse(ad = ad, winnerBid = winnerBid) },
        latency = latency,
        errorCode = errorCode,
        errorMessage = errorMessage,
        sdkVersion = MSPManager.version
      )
    )
  }
}
