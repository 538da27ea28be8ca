/*
 * Tests AdCache and the MesTracker track extensions under Robolectric. Each tracking test passes a
 * request, an optional winning Bid and an ad to a track call, then reads the kept event to check
 * how request fields, ad info and the cached user ID were mapped.
 */
package com.almevia.msp.util

import com.almevia.mes.android.MesTracker
import com.almevia.mes.android.data.MesAdClickEvent
import com.almevia.mes.android.data.MesAdHideEvent
import com.almevia.mes.android.data.MesAdImpressionEvent
import com.almevia.mes.android.data.MesAdType
import com.almevia.mes.protos.ErrorCode
import com.almevia.msp.AdCache
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAd
import com.almevia.msp.util.MesTrackerExt.trackAdClick
import com.almevia.msp.util.MesTrackerExt.trackAdHide
import com.almevia.msp.util.MesTrackerExt.trackAdImpression
import com.almevia.msp.util.MesTrackerExt.trackGetAd
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MesTrackerExtTest {
    private val context = RuntimeEnvironment.getApplication()
    private val tracker = MesTracker("http://mes.test")
    /**
     * position is given as the string "3"; the impression test expects it as the Int 3 in the
     * request ext.
     */
    private val request = AdRequest(
        placementId = "feed", uuid = "uuid-1", org = "5", app = "6",
        customParams = mapOf("position" to "3", "ad_slot_id" to "slot-9"),
    )
    /**
     * Its adInfo holds the keys the tracking reads, with price as a Double and buckets as a list.
     */
    private val nativeAd = object : NativeAd {
        override val adInfo = mapOf(
            "price" to 1.5, "client_bidder" to "bidder-x", "ad_loaded_at" to 123L,
            "adnetwork_placement_id" to "nw-feed", "buckets" to listOf("b1"),
        )
        override val title = "Title"
        override val body = "Body"
        override val advertiser = "Advertiser"
    }

    @Test
    fun adCacheHandsEachAdOutOnce() {
        AdCache.saveAd("feed", nativeAd)
        // peakAd returns the ad without removing it; getAd removes it, so the next getAd and
        // peakAd both give null.
        assertSame(nativeAd, AdCache.peakAd("feed"))
        assertSame(nativeAd, AdCache.getAd("feed"))
        assertNull(AdCache.getAd("feed"))
        assertNull(AdCache.peakAd("feed"))
    }

    @Test
    fun impressionWithoutWinningBidUsesThePlaceholderBid() {
        // UserId needs a context before it caches; the cached 99 shows up as the string "99".
        UserId.initialize(context)
        UserId.cacheUserId(99)
        tracker.trackAdImpression(request, winnerBid = null, ad = nativeAd, buckets = getBuckets(nativeAd))

        val event = tracker.events.single() as MesAdImpressionEvent
        with(event.adRequest) {
            // Without a winning bid, the request's uuid becomes the bid request id.
            assertEquals("uuid-1", bidRequest.id)
            assertEquals(listOf("feed", 3, "nw-feed", listOf("b1"), "slot-9", "99"), with(requestExt) {
                listOf(advPlacementId, position, adnwPlacementId, buckets, adSlotId, userId)
            })
        }
        with(event.adResponse) {
            assertEquals(listOf(123L, MesAdType.AD_TYPE_NATIVE, "Title", "Body", "Advertiser"),
                listOf(adLoadedTs, adType, title, body, advertiser))
            // The placeholder bid takes price 1.5 from the ad's price and its adapter code from
            // client_bidder.
            assertEquals(1.5, winnerBid.price, 0.0)
            assertEquals("bidder-x", winnerBid.adapterCode)
        }
    }

    @Test
    fun trackingRules() {
        // Its requestId, not the request's uuid, is what the click event should carry as the bid
        // request id.
        val bid = Bid.fromJSONObject(JSONObject("""{"price":2.0}"""))!!.apply { requestId = "bid-request" }
        val banner = BannerAdView(context, mapOf("price" to 1)) // no client_bidder, price not a Double
        val screenshot = byteArrayOf(1, 2)

        tracker.trackAdClick(request, bid, banner, emptyList())
        // A null request records nothing, so only the click and hide events follow.
        tracker.trackGetAd(null, bid, banner, emptyList(), ErrorCode.ERROR_CODE_SUCCESS)
        tracker.trackAdHide(request, null, banner, "offensive", screenshot, null, emptyList())

        val (click, hide) = tracker.events
        assertEquals(2, tracker.events.size)
        click as MesAdClickEvent
        assertEquals("bid-request", click.adRequest.bidRequest.id)
        assertSame(bid, click.adResponse.winnerBid)
        // A BannerAdView is tracked as a display ad, where a NativeAd gave AD_TYPE_NATIVE.
        assertEquals(MesAdType.AD_TYPE_DISPLAY, click.adResponse.adType)
        with((hide as MesAdHideEvent).adResponse) {
            assertArrayEquals(screenshot, adScreenshot)
            // With no bid, the Int price and missing client_bidder give a placeholder with price
            // 0.0 and no adapter code.
            assertEquals(0.0, winnerBid.price, 0.0)
            assertNull(winnerBid.adapterCode)
        }
    }
}
