// Stand-in for the Flutter engine's MethodCall (the engine is not served by any registry here).
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String?, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> arguments(): T? = arguments as T?
}
