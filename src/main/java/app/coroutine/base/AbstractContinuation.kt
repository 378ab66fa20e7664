package app.coroutine.base

import app.result.ResultChecks
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A frame of a coroutine. resumeWith runs invokeSuspend and, unless it suspends, hands its value or
 * failure to the completion, stepping up through completions of this kind in a loop.
 */
public abstract class AbstractContinuation(public val completion: Continuation<Any?>?) : Continuation<Any?> {
    protected abstract fun invokeSuspend(result: Any?): Any?

    protected open fun releaseIntercepted() {}

    final override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param: Any? = result.getOrElse { ResultChecks.Failure(it) }
        while (true) {
            val completion = current.completion!!
            val outcome: Result<Any?> = try {
                val value = current.invokeSuspend(param)
                if (value === COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (e: Throwable) {
                Result.failure(e)
            }
            current.releaseIntercepted()
            if (completion !is AbstractContinuation) {
                completion.resumeWith(outcome)
                return
            }
            current = completion
            param = outcome.getOrElse { ResultChecks.Failure(it) }
        }
    }

    override fun toString(): String = "Continuation at ${javaClass.name}"
}
