/*
 * Keeps one atomic state that changes only by compare-and-set through stateUpdater. The state
 * starts EMPTY, becomes a list once values arrive, and becomes RESUMED on cancel. tryResume
 * records a value and returns 1, returns 2 if the state is already RESUMED, and returns 3 once it
 * is DONE or a Cancelled marker; tryAcquire turns that code into a Boolean. cancel and tryResume
 * retry whenever another thread changes the state between their read and their write.
 */
package app.sync

import app.collections.plus
import app.collections.singletonList
import app.concurrent.Cancellable
import app.concurrent.PendingWaiter
import app.concurrent.Resumable
import app.segment.Segment
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class Waiter<R> : Resumable,
    Suspendable,
    Cancellable {
    companion object {
        /**
         * The updater finds the field by its JVM name, so renaming the state field breaks this
         * lookup.
         */
        @JvmField
        val stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(
                Waiter::class.java,
                Any::class.java,
                "state\$volatile",
            )
    }

    // Accessed by name through stateUpdater.
    @Volatile
    private var `state$volatile`: Any? = WaiterState.EMPTY

    inner class Cancelled
    /**
     * Passes token, not result, to tryResume and returns true only for code 1.
     */
    override fun tryAcquire(
        token: Any?,
        result: Any?,
    ): Boolean = tryResume(token) == 1
    override fun completeResume(segment: Segment<*>, index: Int) = Unit
    override fun cancel(
        cause: Throwable?,
    ) {
        // Every state except DONE, a list of values included, is replaced by RESUMED. The inner
        // loop retries only while the state still equals what was read; otherwise the outer loop
        // reads it again.
        while (true) {
            val current = stateUpdater.get(this)

            if (current === WaiterState.DONE) {
                return
            }

            val resumed = WaiterState.RESUMED

            do {
                if (stateUpdater.compareAndSet(
                        this,
                        current,
                        resumed,
                    )
                ) {
                    return
                }
            } while (stateUpdater.get(this) === current)
        }
    }

    fun tryResume(value: Any?): Int {
        var current: Any? = null

        while (true) {
            current = stateUpdater.get(this)

            when (current) {
                is PendingWaiter<*, *, *> -> continue

                WaiterState.DONE,
                is Waiter<*>.Cancelled,
                -> return 3

                WaiterState.RESUMED -> return 2

                WaiterState.EMPTY -> {
                    // The first value turns EMPTY into a one-element list.
                    val list = singletonList(value)

                    do {
                        if (
                            stateUpdater.compareAndSet(
                                this,
                                current,
                                list,
                            )
                        ) {
                            return 1
                        }
                    } while (stateUpdater.get(this) === current)

                    continue
                }
            }

            // Any state that is not a list at this point leaves the loop and ends in the error
            // below.
            if (current !is List<*>) {
                break
            }

            // The result of plus is published only if the state is still the list that was read,
            // so a concurrent append forces a fresh read and another attempt.
            val list = current + value

            do {
                if (
                    stateUpdater.compareAndSet(
                        this,
                        current,
                        list,
                    )
                ) {
                    return 1
                }
            } while (stateUpdater.get(this) === current)
        }

        error("Unexpected state: ${current}")
    }
}
