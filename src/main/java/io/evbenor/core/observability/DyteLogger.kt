/*
 * Writes errors to Android's log under one fixed tag.
 */
package io.evbenor.core.observability

import android.util.Log

object DyteLogger {
    private const val TAG = "DyteLogger"

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun error(tag: String, exception: Exception) {
        // The tag argument becomes the message text, not the log tag.
        Log.e(TAG, tag, exception)
    }
}
