/*
 * Writes an info-level log line under the ImageCompress tag.
 */
package app.logging

import android.util.Log

fun logMessage(message: String) {
    Log.i("ImageCompress", message)
}
