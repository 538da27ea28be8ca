/*
 * One ad request as tracked; customParams may carry "position" and "ad_slot_id".
 */
package com.almevia.msp.api

data class AdRequest(
    val placementId: String,
    val uuid: String,
    val customParams: Map<String, Any?> = emptyMap(),
    val org: String,
    val app: String,
)
