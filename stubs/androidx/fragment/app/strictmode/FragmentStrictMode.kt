// Stand-in for androidx.fragment's FragmentStrictMode: `a` is the penalty-death step, which logs
// the violation and throws it.
package androidx.fragment.app.strictmode

import android.util.Log

object FragmentStrictMode {
    @JvmStatic
    fun a(name: String, violation: Violation) {
        Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $name", violation)
        throw violation
    }
}
