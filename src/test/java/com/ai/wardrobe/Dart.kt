package com.ai.wardrobe

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Plays the Dart side for the tests and Start: starts MainActivity, copies the models into its
 * filesDir/models/ (the tiny test models unless modelDir is given) and sends channel calls.
 */
class Dart(modelDir: File? = null) {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    init {
        val models = File(activity.filesDir, "models").apply { mkdirs() }
        for (name in listOf("background.onnx", "clip_image.onnx")) {
            val source = modelDir?.let { File(it, name).inputStream() } ?: javaClass.getResourceAsStream("/models/$name")!!
            source.use { input -> File(models, name).outputStream().use { input.copyTo(it) } }
        }
    }

    /** Sends one call and idles the main looper until its reply comes. */
    fun call(channel: String, method: String, arguments: Any?): Reply {
        val reply = Reply()
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send(channel, MethodCall(method, arguments), reply)
        reply.await()
        return reply
    }
}

class Reply : MethodChannel.Result {
    @Volatile
    var done = false
    var value: Any? = null
    var errorCode: String? = null
    var notImplemented = false

    override fun success(result: Any?) {
        value = result
        done = true
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        this.errorCode = errorCode
        value = errorMessage
        done = true
    }

    override fun notImplemented() {
        notImplemented = true
        done = true
    }

    fun await() {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done) {
            check(System.currentTimeMillis() < deadline) { "no reply" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
