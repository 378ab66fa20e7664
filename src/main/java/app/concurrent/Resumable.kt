/*
 * Offers a token and result; the Boolean tells whether they were taken.
 */
package app.concurrent

interface Resumable {
    fun tryAcquire(token: Any?, result: Any?): Boolean
}
