/*
 * Decodes the image bytes into a bitmap on a worker thread and asks the activity to remove its
 * background. It then posts the output, or an error, back to the Flutter result on the UI thread.
 */
package app.channel

import android.graphics.BitmapFactory
import android.util.Log
import com.ai.wardrobe.MainActivity
import io.flutter.plugin.common.MethodChannel

internal class BackgroundRemovalTask(private val imageBytes: ByteArray, private val activity: MainActivity,
                                     private val size: Int, private val threshold: Double, private val smooth: Boolean,
                                     private val useNnapi: Boolean, private val result: MethodChannel.Result
) : Runnable {
     override fun run() {
        try {
            // Undecodable bytes make decodeByteArray return null, so the !! throws and the catch
            // reports it as BG_ERROR.
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)!!
            val output = activity.removeBackground(bitmap, size, threshold.toFloat(), smooth, useNnapi)
            activity.runOnUiThread { result.success(output) }
        } catch (e: Throwable) { Log.e("BG", "removeBackgroundBytes error: ${e.message}")
            activity.runOnUiThread { result.error("BG_ERROR", e.message, null) } }
     }

}
