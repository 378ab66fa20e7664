/*
 * State machine that turns a suspend block with a receiver into a continuation that resumes drive.
 */
package app.coroutine.launch

import app.coroutine.base.SimpleContinuation
import app.result.ResultChecks
import kotlin.coroutines.Continuation

// Runs the block on the first resume; the second resume hands back the value it was given.
internal class BlockCoroutine(completion: Continuation<Any?>, private val receiver: Continuation<Any?>, private val block: suspend Any?.() -> Any?) : SimpleContinuation(completion) {
    private var label = 0
    override fun invokeSuspend(result: Any?): Any? {
        when (label) {

            0 -> {

                label = 1

                // A failed resume is rethrown before the block runs, so the block never starts on
                // an exception.
                ResultChecks.throwIfFailure(result)

                @Suppress("UNCHECKED_CAST")
                return (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, this)

            }

            1 -> {

                label = 2

                ResultChecks.throwIfFailure(result)

                return result

            }

            else -> {

                // A third resume, after both steps have run, ends up here.
                throw IllegalStateException("This coroutine had already completed")

            }

        }
    }
}
