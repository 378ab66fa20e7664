// Stand-in for androidx.activity's ActivityResultCallerKt: `a` hands a result to a Kotlin callback.
package androidx.activity.result

object ActivityResultCallerKt {
    @JvmStatic
    fun <O> a(callback: (O) -> Unit, result: O) = callback(result)
}
