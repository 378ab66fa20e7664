package app.imaging

/** A queued request: [work] runs when the queue dispatches it. */
class Request<T>(@JvmField val key: Key?, private val work: () -> T) {
    class Key(@JvmField val cancelToken: CancelToken?, private val value: Any?) {
        fun keyValue(): Any? = value
    }

    class CancelToken(@JvmField val source: CancelSource?)

    class CancelSource {
        @Volatile
        var isCancelled = false
    }

    fun run(): T = work()
}
