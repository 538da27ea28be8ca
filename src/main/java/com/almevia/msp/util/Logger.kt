/*
 * Sends SDK messages to android.util.Log at info, debug or error level under one tag.
 */
package com.almevia.msp.util

import android.util.Log

object Logger {
  private const val TAG = "MSP"

  fun info(message: String) {
    Log.i(TAG, message)
  }

  fun debug(message: String) {
    Log.d(TAG, message)
  }

  fun error(message: String) {
    Log.e(TAG, message)
  }
}
