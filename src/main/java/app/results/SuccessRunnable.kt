package app.results

import io.flutter.plugin.common.MethodChannel

// Success replies, chosen by kind: 2 replies true.
class SuccessRunnable(@JvmField val result: MethodChannel.Result, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> result.success(true)
        }
    }
}
