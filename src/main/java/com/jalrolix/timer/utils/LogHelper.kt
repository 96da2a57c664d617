/*
 * Sends info messages and exceptions to Android's log under one shared tag, through top-level
 * shortcuts.
 */
package com.jalrolix.timer.utils

import android.util.Log

fun i(msg: String) = LogHelper.i(msg)

fun e(e: Exception) = LogHelper.e(e)

object LogHelper {
    private const val TAG = "Timer"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun e(e: Exception) {
        Log.e(TAG, e.message, e)
    }
}
