package app.scheduling

/** Keeps the app's active transport contexts, by backend name. */
class EventStore(private val activeContexts: Iterable<String>) {
    fun loadActiveContexts(): Iterable<String> = activeContexts
}
