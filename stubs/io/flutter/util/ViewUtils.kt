// Stand-in for the Flutter engine's io.flutter.util.ViewUtils, with the members the app calls.
package io.flutter.util

import android.view.View

object ViewUtils {
    fun interface ViewVisitor {
        fun run(view: View): Boolean
    }

    /** True when the view is an instance of one of the given types. */
    @JvmStatic
    fun b(types: Array<Class<*>>, view: View): Boolean = types.any { it.isInstance(view) }
}
