/*
 * Removes an image's background on a worker thread. It decodes the file, asks the activity for the
 * transparent PNG bytes, writes them to a cache file named with nanoTime, and replies through the
 * channel result on the UI thread.
 */
package app.channel

import android.graphics.BitmapFactory
import android.util.Log
import app.imaging.TaskRunnable
import com.ai.wardrobe.MainActivity
import io.flutter.plugin.common.MethodChannel
import java.io.File

// Removes the background of an image file and replies the path of the PNG written to the cache.
internal class FileRemovalTask(private val imagePath: String, private val activity: MainActivity,
                               private val size: Int, private val threshold: Double, private val smooth: Boolean,
                               private val useNnapi: Boolean, private val result: MethodChannel.Result
) : Runnable {
     override fun run() {
        try {
            // A file that can't be decoded gives null, so the !! throws and the error reply is
            // sent.
            val bitmap = BitmapFactory.decodeFile(imagePath)!!
            val output = activity.removeBackground(bitmap, size, threshold.toFloat(), smooth, useNnapi)
            val file = File(activity.cacheDir, "bg_removed_${System.nanoTime()}.png")
            file.writeBytes(output)
            activity.runOnUiThread(TaskRunnable(4, result, file))
        } catch (e: Throwable) { Log.e("BG", "removeBackground error: ${e.message}")
            // Throwable is caught, so errors such as running out of memory are also logged and
            // replied as BG_ERROR instead of ending the thread.
            activity.runOnUiThread { result.error("BG_ERROR", e.message, null) } }
     }
}
