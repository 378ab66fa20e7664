/*
 * Hosts the Flutter UI and the on-device ONNX models behind four method channels. removeBackground
 * and generateImageEmbedding each build their session on first use under the activity's lock,
 * sharing one OrtEnvironment. Both run a bitmap through runModel, which turns it into a planar
 * float tensor. Dispose tasks clear these fields from other threads, hence the volatile fields.
 */
package com.ai.wardrobe

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtProvider
import ai.onnxruntime.OrtSession
import android.graphics.Bitmap
import app.channel.ChannelMethodHandler
import app.handler.TaskHandler
import app.handlers.CallHandler
import app.imaging.TaskRunnable
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.FloatBuffer
import kotlin.math.sqrt

class MainActivity : FlutterActivity() {
    // Created on first use and cleared by the dispose calls.
    @Volatile
    var ortEnvironment: OrtEnvironment? = null
    @Volatile
    var backgroundSession: OrtSession? = null
    @Volatile
    var clipSession: OrtSession? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, "background_removal").setMethodCallHandler(TaskHandler(this, 0))
        MethodChannel(messenger, "clip_embedding").setMethodCallHandler(ChannelMethodHandler(this, 0))
        MethodChannel(messenger, "device_profile").setMethodCallHandler(ChannelMethodHandler(this, 1))
        MethodChannel(messenger, "image_compress").setMethodCallHandler { call, result ->
            Thread(TaskRunnable(8, CallHandler(call, result), this)).start()
        }
    }

    /**
     * Returns the image as PNG with its background made transparent: the alpha is the model's mask
     * times 255 with smooth, else 255 where the mask reaches threshold and 0 elsewhere.
     */
    fun removeBackground(bitmap: Bitmap, size: Int, threshold: Float, smooth: Boolean, useNnapi: Boolean): ByteArray {
        // The lock makes concurrent first calls build only one session; later calls reuse it, so
        // useNnapi only matters on the first call.
        val session = synchronized(this) {
            backgroundSession ?: createSession("background.onnx", useNnapi).also { backgroundSession = it }
        }
        // A mean of 0 and std of 1 leave each input as pixel/255, in 0..1. The loop below reads
        // the output as a size x size grid.
        val mask = runModel(session, bitmap, size, floatArrayOf(0f, 0f, 0f), floatArrayOf(1f, 1f, 1f))
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Nearest-neighbour mapping from image to mask. With size 320 and a 640x480 image,
                // pixel x 100, y 240 reads row 160, column 50, index 51250.
                val m = mask[(y * size / height) * size + x * size / width]
                // With smooth, a mask value of 0.5 gives alpha 127 and values outside 0..1 are
                // clamped. Otherwise, with threshold 0.5, the value 0.5 stays opaque and 0.49
                // becomes transparent.
                val alpha = if (smooth) (m * 255).toInt().coerceIn(0, 255) else if (m >= threshold) 255 else 0
                val i = y * width + x
                pixels[i] = (alpha shl 24) or (pixels[i] and 0xFFFFFF)
            }
        }
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        output.setPixels(pixels, 0, width, 0, 0, width, height)
        return ByteArrayOutputStream().also { output.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** The CLIP image embedding, scaled to unit length. */
    fun generateImageEmbedding(bitmap: Bitmap): FloatArray {
        val session = synchronized(this) {
            clipSession ?: createSession("clip_image.onnx", false).also { clipSession = it }
        }
        val embedding = runModel(session, bitmap, 224, CLIP_MEAN, CLIP_STD)
        // L2 normalization: an output of 3 and 4 has norm 5 and becomes 0.6 and 0.8. An all-zero
        // output divides by zero and gives NaN entries.
        val norm = sqrt(embedding.fold(0f) { sum, v -> sum + v * v })
        return FloatArray(embedding.size) { embedding[it] / norm }
    }

    private fun createSession(model: String, useNnapi: Boolean): OrtSession {
        // Called only inside the synchronized blocks, so the environment is made once and then
        // shared by both sessions.
        val environment = ortEnvironment ?: OrtEnvironment.getEnvironment().also { ortEnvironment = it }
        val options = OrtSession.SessionOptions()
        if (useNnapi && OrtEnvironment.getAvailableProviders().contains(OrtProvider.NNAPI)) options.addNnapi()
        return environment.createSession(File(filesDir, "models/$model").path, options)
    }

    /**
     * Runs the model on the image resized to size x size, as a [1, 3, size, size] tensor of
     * (pixel / 255 - mean) / std per channel, and returns the first output's values.
     */
    private fun runModel(session: OrtSession, bitmap: Bitmap, size: Int, mean: FloatArray, std: FloatArray): FloatArray {
        val scaled = Bitmap.createScaledBitmap(bitmap, size, size, true)
        val pixels = IntArray(size * size)
        scaled.getPixels(pixels, 0, size, 0, 0, size, size)
        val input = FloatArray(3 * size * size)
        for (c in 0 until 3) {
            for (i in pixels.indices) {
                // Channel c takes bits 16, 8, then 0, that is red, green and blue, into
                // consecutive planes. Red 255 with the CLIP values gives (1 - 0.4815) / 0.2686,
                // about 1.93.
                input[c * pixels.size + i] = ((pixels[i] shr (16 - 8 * c) and 0xFF) / 255f - mean[c]) / std[c]
            }
        }
        // ortEnvironment is set here because createSession ran before any session reached this
        // method.
        val tensor = OnnxTensor.createTensor(ortEnvironment, FloatBuffer.wrap(input), longArrayOf(1, 3, size.toLong(), size.toLong()))
        tensor.use {
            session.run(mapOf(session.inputNames.first() to tensor)).use { outputs ->
                val buffer = (outputs.get(0) as OnnxTensor).floatBuffer
                return FloatArray(buffer.remaining()).also { buffer.get(it) }
            }
        }
    }

    private companion object {
        val CLIP_MEAN = floatArrayOf(0.48145466f, 0.4578275f, 0.40821073f)
        val CLIP_STD = floatArrayOf(0.26862954f, 0.26130258f, 0.27577711f)
    }
}
