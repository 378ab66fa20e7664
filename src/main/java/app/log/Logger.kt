/*
 * Wraps android.util.Log so that debug and error lines are formatted and written only when
 * Log.isLoggable allows that tag and level.
 */
package app.log

import android.util.Log

object Logger {
    @JvmStatic
    fun getTag(tag: String): String = tag

    @JvmStatic
    fun debug(tag: String, format: String, arg: Any?) {
        if (Log.isLoggable(getTag(tag), Log.DEBUG)) Log.d(getTag(tag), String.format(format, arg))
    }

    @JvmStatic
    fun error(tag: String, message: String, e: Throwable) {
        if (Log.isLoggable(getTag(tag), Log.ERROR)) Log.e(getTag(tag), message, e)
    }
}
