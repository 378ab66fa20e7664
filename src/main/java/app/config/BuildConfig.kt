/*
 * Build flag holder; DEBUG is a compile-time constant set to true.
 */
package app.config

object BuildConfig {
    const val DEBUG = true
}
