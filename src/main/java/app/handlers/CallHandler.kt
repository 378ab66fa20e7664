package app.handlers

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// Holds one channel call; reply sends its result on the main thread.
class CallHandler(@JvmField val call: MethodCall, private val result: MethodChannel.Result) {
    fun reply(value: Any?) {
        Handler(Looper.getMainLooper()).post { result.success(value) }
    }
}
