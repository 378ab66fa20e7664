/*
 * Turns a suspend block with a receiver into a resumable continuation whose context and
 * interceptor come from the given context.
 */
package app.coroutine.launch

import app.coroutine.base.ContinuationBase
import app.result.ResultChecks
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// Same as BlockCoroutine, but bound to an explicit coroutine context.
internal class ContextBlockCoroutine(completion: Continuation<Any?>, context: CoroutineContext, private val block: suspend Any?.() -> Any?,
                                     private val receiver: Continuation<Any?>
) : ContinuationBase(completion, context) {
    private var label = 0
    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? = when(label) {
        // The label advances before the block runs, so any later resume goes to the next branch; a
        // failure result is rethrown first.
        0 -> { label = 1; ResultChecks.throwIfFailure(result); (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, this) }
        1 -> {
            label = 2
            ResultChecks.throwIfFailure(result)
            // Returning the resumed value completes the coroutine with what the suspended block
            // produced.
            result
        }
        else -> throw IllegalStateException("This coroutine had already completed")
    }
}
