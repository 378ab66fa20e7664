/*
 * Tests coroutine frames and sync helpers: launchBlock with and without an interceptor, one-time
 * interception and its release, how a Waiter stores values and refuses them after cancel, and the
 * two segment factories. Interceptor records every wrapper it hands out and every wrapper handed
 * back, and Completion keeps the last result so each test can check it directly.
 */
package app.coroutine

import app.coroutine.base.ContinuationBase
import app.coroutine.launch.launchBlock
import app.sync.Waiter
import app.sync.semaphore.SegmentFactory
import app.sync.semaphore.SegmentFactoryAlt
import app.sync.semaphore.SemaphoreSegment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

class CoroutineSyncTest {
    /** Counts what it intercepts and what is handed back. */
    class Interceptor : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
        val intercepted = mutableListOf<Continuation<*>>()
        val released = mutableListOf<Continuation<*>>()

        /**
         * Returns a new wrapper rather than the same continuation, so identity checks can tell the
         * wrapper apart, and records it.
         */
        override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
            Continuation<T>(continuation.context) { continuation.resumeWith(it) }.also { intercepted += it }

        override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
            released += continuation
        }
    }

    private class Completion(override val context: CoroutineContext) : Continuation<Any?> {
        var result: Result<Any?>? = null
        override fun resumeWith(result: Result<Any?>) {
            this.result = result
        }
    }

    @Test
    fun launchedBlocksHandTheirValueOrFailureToTheCompletion() {
        // Each case runs once in the empty context, which takes the BlockCoroutine path, and once
        // with an interceptor, which takes the intercepted ContextBlockCoroutine path.
        for (context in listOf(EmptyCoroutineContext, Interceptor())) {
            val receiver = Completion(context)
            val returned = Completion(context)
            launchBlock({ 5 }, receiver, returned)
            assertEquals(Result.success(5), returned.result)

            var saved: Continuation<Any?>? = null
            val resumed = Completion(context)
            // The block suspends without interception and saves its continuation, so nothing
            // reaches the completion until saved is resumed with 9.
            launchBlock({ suspendCoroutineUninterceptedOrReturn<Any?> { saved = it; COROUTINE_SUSPENDED } }, receiver, resumed)
            assertEquals(null, resumed.result)
            saved!!.resume(9)
            assertEquals(Result.success(9), resumed.result)

            val failed = Completion(context)
            val error = IllegalStateException("boom")
            launchBlock({ throw error }, receiver, failed)
            // A thrown exception must arrive as that same failure object.
            assertEquals(Result.failure<Any?>(error), failed.result)
        }
    }

    @Test
    fun interceptedAsksOnceAndReleaseHandsItBack() {
        val interceptor = Interceptor()
        val completion = Completion(interceptor)
        val frame = object : ContinuationBase(completion) {
            override fun invokeSuspend(result: Any?): Any? = result
        }
        val intercepted = frame.intercepted()
        // A second call returns the cached wrapper, so the interceptor is asked only once.
        assertSame(intercepted, frame.intercepted())
        assertEquals(1, interceptor.intercepted.size)

        intercepted.resume(3)
        assertEquals(Result.success(3), completion.result)
        // When the frame completes, its wrapper must be handed back to
        // releaseInterceptedContinuation exactly once.
        assertEquals(listOf(intercepted), interceptor.released)
    }

    @Test
    fun waiterStoresValuesUntilCancelled() {
        val waiter = Waiter<Any>()
        assertEquals(1, waiter.tryResume("a"))
        // stateUpdater exposes the stored values. While the waiter is open, tryResume returns 1
        // and appends each value in order.
        assertEquals(listOf("a"), Waiter.stateUpdater.get(waiter))
        assertEquals(1, waiter.tryResume("b"))
        assertEquals(listOf("a", "b"), Waiter.stateUpdater.get(waiter))
        assertTrue(waiter.tryAcquire("c", null))
        waiter.cancel(null)
        // After cancel, tryResume returns 2 and tryAcquire returns false.
        assertEquals(2, waiter.tryResume("d"))
        assertFalse(waiter.tryAcquire("e", null))
    }

    @Test
    fun segmentFactoriesLinkTheNewSegment() {
        val prev = SemaphoreSegment(1, null, 0)
        // Both factories must build a segment with the given id, linked back to prev.
        for (segment in listOf(SegmentFactory.instance(2, prev), SegmentFactoryAlt.instance(2, prev))) {
            assertEquals(2L, segment.id)
            assertSame(prev, segment.prev)
        }
    }
}
