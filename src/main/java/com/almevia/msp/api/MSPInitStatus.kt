/*
 * Init's outcome for the app; it is SUCCESS even when adapters report FAILURE.
 */
package com.almevia.msp.api

enum class MSPInitStatus(val message: String) {
    SUCCESS("MSP initialized"),
}
