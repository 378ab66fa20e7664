package app.results

import io.flutter.plugin.common.MethodChannel

// Error replies, chosen by kind: 3 replies DISPOSE_ERROR.
class ErrorRunnable(@JvmField val result: MethodChannel.Result, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> result.error("DISPOSE_ERROR", "Failed to dispose models", null)
        }
    }
}
