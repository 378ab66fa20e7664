package app.coroutine.base

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** What a frame holds once its intercepted continuation is released. */
internal object ReleasedContinuation : Continuation<Any?> {
    override val context: CoroutineContext
        get() = error("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) {
        error("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}
