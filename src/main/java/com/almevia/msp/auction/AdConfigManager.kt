/*
 * Process-wide holder for init's context and parameters; both read null until initialize has run.
 */
package com.almevia.msp.auction

import android.content.Context
import com.almevia.msp.adapter.InitializationParameters

/** Keeps what MSPManager.init gives it for later look-ups. */
object AdConfigManager {
    var context: Context? = null
        private set
    var initParams: InitializationParameters? = null
        private set

    fun initialize(context: Context, initParams: InitializationParameters) {
        // The application context is kept so that no Activity is held past its life through this
        // object.
        this.context = context.applicationContext
        this.initParams = initParams
    }
}
