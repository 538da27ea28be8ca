// Stand-in for Prebid's Android SDK Bid, which the registry here does not serve: only the members
// this SDK calls, and what it reads from the bid's OpenRTB JSON.
package org.prebid.mobile.rendering.bidding.data.bid

import org.json.JSONObject

class Bid private constructor(val price: Double, val adapterCode: String?) {
  /** The id of the bid request this bid answers; set by whoever made the request. */
  var requestId: String? = null

  companion object {
    @JvmStatic
    fun fromJSONObject(json: JSONObject?): Bid? = json?.let {
      val meta = it.optJSONObject("ext")?.optJSONObject("prebid")?.optJSONObject("meta")
      Bid(it.optDouble("price", 0.0), meta?.optString("adaptercode", null))
    }
  }
}
