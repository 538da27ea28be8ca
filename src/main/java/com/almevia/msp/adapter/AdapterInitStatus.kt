/*
 * The two outcomes an adapter can report, each with fixed text.
 */
package com.almevia.msp.adapter

enum class AdapterInitStatus(val message: String) {
    SUCCESS("adapter initialized"),
    FAILURE("adapter failed to initialize"),
}
