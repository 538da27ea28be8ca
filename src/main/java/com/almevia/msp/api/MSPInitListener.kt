package com.almevia.msp.api

/** The app's callback for MSPManager.init, called once every adapter has reported. */
interface MSPInitListener {
    fun onComplete(status: MSPInitStatus, message: String)
}
