/*
 * Arity-reporting lambda base like ArityLambda, but built on ContinuationBase, so it carries a
 * context and supports interception.
 */
package app.coroutine.base

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

public abstract class InterceptedArityLambda(override val arity: Int, completion: Continuation<Any?>?) : ContinuationBase(completion),
    FunctionBase<Any?> {
    public constructor(arity: Int) : this(arity, null)

    override fun toString(): String =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
