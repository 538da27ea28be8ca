package com.almevia.msp.adapter

/** The ad networks an adapter can exist for; MSPManager offers each to the adapter provider. */
enum class AdNetwork {
    GOOGLE,
    META,
    PREBID,
}
