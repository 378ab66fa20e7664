package app.collections

fun <T> singletonList(element: T): List<T> = java.util.Collections.singletonList(element)

/** A new list holding this list's elements and then [element]. */
operator fun <T> Collection<T>.plus(element: T): List<T> {
    val result = ArrayList<T>(size + 1)
    result.addAll(this)
    result.add(element)
    return result
}
