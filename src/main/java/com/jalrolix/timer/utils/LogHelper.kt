package com.jalrolix.timer.utils

/**
 * Top-level shorthand so callers can log without naming LogHelper.
 */
fun i(msg: String) = LogHelper.i(msg)

fun e(e: Exception) = LogHelper.e(e)
