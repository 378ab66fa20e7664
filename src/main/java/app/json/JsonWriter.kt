/*
 * Serializes a value tree to JSON text by recursive descent. Maps become objects, and iterables
 * and arrays become arrays. Any other class is looked up by its exact class, first among object
 * encoders, then value encoders, then the fallback, and whatever that returns is written in turn.
 * A subclass of a registered class therefore goes to the fallback.
 */
package app.json

import java.io.Writer

/** Writes one JSON document to [writer]; close flushes it but leaves the writer open. */
class JsonWriter(
    @JvmField val writer: Writer,
    private val objectEncoders: Map<Class<*>, (Any) -> Map<String, Any?>>,
    private val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    private val fallbackEncoder: (Any) -> Any?,
    private val ignoreNullValues: Boolean,
) {
    fun encode(value: Any?): JsonWriter {
        add(value)
        return this
    }

    fun close() = writer.flush()

    private fun add(value: Any?) {
        when {
            value == null -> writer.write("null")
            value is String -> addString(value)
            value is Number || value is Boolean -> writer.write(value.toString())
            value is Map<*, *> -> {
                writer.write("{")
                var first = true
                for ((key, item) in value) {
                    // A null entry is dropped whole, and first is cleared only after an entry is
                    // written, so no stray comma appears: a=null, b=1 gives {"b":1}.
                    if (item == null && ignoreNullValues) continue
                    if (!first) writer.write(",")
                    first = false
                    // Keys are written through toString, so an Int key 1 becomes "1".
                    addString(key.toString())
                    writer.write(":")
                    add(item)
                }
                writer.write("}")
            }
            value is Iterable<*> -> addArray(value)
            // Primitive arrays are boxed element by element through reflection, so an IntArray of
            // 1 and 2 writes [1,2].
            value.javaClass.isArray -> addArray((0 until java.lang.reflect.Array.getLength(value)).map { java.lang.reflect.Array.get(value, it) })
            else -> add((objectEncoders[value.javaClass] ?: valueEncoders[value.javaClass] ?: fallbackEncoder)(value))
        }
    }

    private fun addArray(items: Iterable<*>) {
        writer.write("[")
        items.forEachIndexed { index, item ->
            if (index > 0) writer.write(",")
            add(item)
        }
        writer.write("]")
    }

    private fun addString(value: String) {
        writer.write("\"")
        for (c in value) {
            when {
                c == '"' || c == '\\' -> writer.write("\\$c")
                c < ' ' -> writer.write(String.format("\\u%04x", c.code))
                else -> writer.write(c.code)
            }
        }
        writer.write("\"")
    }
}
