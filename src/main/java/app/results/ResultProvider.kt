package app.results

// Handed in by the caller: gives the result that TaskHandler kind 1 returns.
fun interface ResultProvider {
    fun getResult(): Any?
}
