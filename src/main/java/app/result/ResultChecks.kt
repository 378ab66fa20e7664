package app.result

object ResultChecks {
    /** What a frame is resumed with when the value it waited for failed. */
    class Failure(@JvmField val exception: Throwable)

    @JvmStatic
    fun throwIfFailure(result: Any?) {
        if (result is Failure) throw result.exception
    }
}
