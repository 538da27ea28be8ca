package com.almevia.msp.auction

/** Set by the app on MSPManager; nothing in this part of the SDK calls it yet. */
interface BidderProvider
