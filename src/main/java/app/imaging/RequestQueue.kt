package app.imaging

/** Requests waiting and running, and the requests by key; TaskRunnable kind 0 starts one. */
class RequestQueue {
    @JvmField
    val pending = LinkedHashSet<Request<*>>()

    @JvmField
    val active = LinkedHashSet<Request<*>>()

    @JvmField
    val keys = HashMap<Any?, Request<*>>()

    fun dispatch(request: Request<*>) {
        request.run()
    }
}
