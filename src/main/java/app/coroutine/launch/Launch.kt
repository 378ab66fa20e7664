package app.coroutine.launch

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Creates a coroutine that runs [block] on [receiver] and starts it; the block's value or failure
 * reaches [completion].
 */
public fun launchBlock(block: suspend Any?.() -> Any?, receiver: Continuation<Any?>, completion: Continuation<Any?>) {
    val context = completion.context
    val coroutine = if (context === EmptyCoroutineContext) BlockCoroutine(completion, receiver, block)
    else ContextBlockCoroutine(completion, context, block, receiver).intercepted()
    coroutine.resumeWith(Result.success(Unit))
}
