package com.almevia.msp.adapter

/**
 * What the app gives MSPManager.init; [parameters] may hold "ppid" and "email" for the user ID.
 */
data class InitializationParameters(
    val orgId: Int,
    val appId: Int,
    val mesHostUrl: String,
    val parameters: Map<String, Any?> = emptyMap(),
    val prebidAPIKey: String = "",
)
