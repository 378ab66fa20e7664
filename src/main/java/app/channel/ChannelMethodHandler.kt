/*
 * Routes Flutter method-channel calls by the handler's kind. For kind 0, the arguments are checked
 * here and then a new thread is started for embedding generation or model disposal; the task on
 * that thread answers the result itself. Any other kind answers the device-profile request
 * directly on the calling thread.
 */
package app.channel

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import app.clip.ModelDisposeTask
import app.tasks.ActivityBytesTask
import com.ai.wardrobe.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// kind 0 serves the CLIP embedding calls, any other value the device profile call.
class ChannelMethodHandler(val activity: MainActivity, private val kind: Int) : MethodChannel.MethodCallHandler {
     override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {with(activity) {
             when (kind) {

                 0 -> {
                     when {
                         call.method == "generateImageEmbedding" -> {
                             val args = call.arguments as? Map<*, *>
                             val imageBytes = args?.get("imageBytes") as? ByteArray
                             // A missing map and a non-byte-array value both give null, so either
                             // is rejected before any thread starts; because with is inline, the
                             // return exits onMethodCall.
                             if (imageBytes == null) { result.error("BAD_ARGS", "imageBytes required", null); return }
                             Thread(ActivityBytesTask(activity, imageBytes, result, 3)).start() }
                         call.method == "disposeClipModel" -> Thread(ModelDisposeTask(activity, result)).start()
                         else -> result.notImplemented() } }

                 else -> {
                     when {
                         // A failure while reading memory info gives an empty map as a success
                         // rather than an error.
                         call.method == "getDeviceProfile" -> try {
                             val memInfo = ActivityManager.MemoryInfo().also {
                                 (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it) }
                             // totalMem is in bytes, so dividing by 1024³ gives gibibytes as a
                             // double; for example, 8589934592 bytes becomes 8.0.
                             result.success(mapOf(
                                 "memoryGB" to memInfo.totalMem / (1024.0 * 1024.0 * 1024.0),
                                 "machine" to (Build.MODEL ?: ""),
                                 "osVersion" to "Android ${Build.VERSION.RELEASE}")) }
                         catch (e: Throwable) { result.success(HashMap<Any, Any>()) }
                         else -> result.notImplemented() } } } } }
}
