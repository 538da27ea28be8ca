// Stand-in for Prebid's Android SDK BidRequest, which the registry here does not serve.
package org.prebid.mobile.rendering.models.openrtb

class BidRequest {
  var id: String? = null
}
