// Stand-in for androidx.profileinstaller's ProfileInstallerInitializer. The profile store is the
// device's ART, so the install step `a` only logs that it ran.
package androidx.profileinstaller

import android.content.Context
import android.util.Log

class ProfileInstallerInitializer {
    companion object {
        @JvmStatic
        fun a(initializer: ProfileInstallerInitializer, context: Context) {
            Log.d("ProfileInstaller", "Installing profile for ${context.packageName}")
        }
    }
}
