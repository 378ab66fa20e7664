/*
 * Runs on a worker thread to release the CLIP session that MainActivity creates lazily. It clears
 * the activity's fields so the next embedding call builds a fresh session, then replies on the UI
 * thread through SuccessRunnable kind 2 or ErrorRunnable kind 3.
 */
package app.clip

import app.results.ErrorRunnable
import app.results.SuccessRunnable
import com.ai.wardrobe.MainActivity
import io.flutter.plugin.common.MethodChannel

// Closes the CLIP session; the environment is closed only when no background session is left.
class ModelDisposeTask(private val activity: MainActivity, private val result: MethodChannel.Result) : Runnable {
    override fun run() {
        try {
            activity.clipSession?.close()
            activity.clipSession = null
            if (activity.backgroundSession == null) {
                activity.ortEnvironment?.close()
                activity.ortEnvironment = null
            }
            activity.runOnUiThread(SuccessRunnable(result, 2))
        } catch (e: Throwable) {
            activity.runOnUiThread(ErrorRunnable(result, 3))
        }
    }
}
