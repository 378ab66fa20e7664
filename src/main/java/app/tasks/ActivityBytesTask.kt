/*
 * Runs on a worker thread. Kind 3 decodes the bytes, asks the activity for the CLIP embedding, and
 * replies the float array or CLIP_ERROR on the UI thread. Any other kind does nothing and sends no
 * reply.
 */
package app.tasks

import android.graphics.BitmapFactory
import android.util.Log
import com.ai.wardrobe.MainActivity
import io.flutter.plugin.common.MethodChannel

// Works on image bytes for the activity; kind 3 computes the CLIP image embedding.
class ActivityBytesTask(private val activity: MainActivity, private val imageBytes: ByteArray,
                        private val result: MethodChannel.Result, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> try {
                // Bytes that can't be decoded give null, so the !! throws into the error reply.
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)!!
                val embedding = activity.generateImageEmbedding(bitmap)
                activity.runOnUiThread { result.success(embedding) }
            } catch (e: Throwable) { Log.e("CLIP", "generateImageEmbedding error: ${e.message}")
                activity.runOnUiThread { result.error("CLIP_ERROR", e.message, null) } }
        }
    }
}
