// Stand-in for androidx.activity's ActivityResultCallback (its AAR can't go on a Maven class path).
package androidx.activity.result

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}
