/*
 * How an adapter reports, naming its network, how its initialization ended.
 */
package com.almevia.msp.adapter

interface AdapterInitListener {
    fun onComplete(adNetwork: AdNetwork, adapterInitStatus: AdapterInitStatus, message: String)
}
