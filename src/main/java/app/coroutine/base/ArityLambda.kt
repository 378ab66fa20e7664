/*
 * Base for suspend lambdas on SimpleContinuation that report a fixed arity. With no completion it
 * renders as a lambda, otherwise as a continuation.
 */
package app.coroutine.base

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

public abstract class ArityLambda(override val arity: Int, completion: Continuation<Any?>?) : SimpleContinuation(completion),
    FunctionBase<Any?> {
    public constructor(arity: Int) : this(arity, null)

    override fun toString(): String =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
