package com.almevia.msp

/** Set by the app on MSPManager; nothing in this part of the SDK calls it yet. */
interface BidLoaderProvider
