package com.almevia.msp.api

import android.content.Context
import android.widget.FrameLayout

/** A display ad: the view that holds the network's banner. */
open class BannerAdView(context: Context, override val adInfo: Map<String, Any?>) :
    FrameLayout(context), MSPAd
