/*
 * A single method that cancels something, with an optional cause.
 */
package app.concurrent

interface Cancellable {
    fun cancel(cause: Throwable?)
}
