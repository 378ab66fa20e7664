package app.sync

// A unit of work whose result execute returns.
interface Task {
    fun execute(): Any?
}
