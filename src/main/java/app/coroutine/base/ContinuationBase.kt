/*
 * Continuation base that carries a coroutine context, by default the completion's, and caches its
 * intercepted form until release.
 */
package app.coroutine.base

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

@Suppress("PrivatePropertyName")
public abstract class ContinuationBase(completion: Continuation<Any?>?, private val _context: CoroutineContext?)
    : AbstractContinuation(completion) {
    public constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    override val context: CoroutineContext
        get() = _context!!

    @Transient
    private var intercepted: Continuation<Any?>? = null
    /**
     * Interception runs once: the first call uses the context's interceptor, or this when there is
     * none, and later calls return the cached value.
     */
    public fun intercepted(): Continuation<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
                .also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        if (intercepted != null && intercepted !== this) {
            // Only a wrapper made by the interceptor is handed back. The cache then holds the
            // ReleasedContinuation marker, so intercepted() returns that marker instead of
            // intercepting again.
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = ReleasedContinuation
    }
}
