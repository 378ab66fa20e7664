package app.coroutine.base

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A frame that runs in the empty context. */
public abstract class SimpleContinuation(completion: Continuation<Any?>?) : AbstractContinuation(completion) {
    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
