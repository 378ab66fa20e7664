/*
 * Runs one of several deferred actions chosen by the integer kind, casting target and payload to
 * the types that kind expects. Kinds 4, 5, 6 and the fallback send a value to a Flutter
 * MethodChannel.Result, and kind 1 finishes a scheduled job. Kind 0 moves a request from a queue's
 * pending set to its active set under the queue's lock, then dispatches it. Kind 7 closes sessions
 * held by MainActivity and replies on the UI thread. Kind 8 reads encoding arguments from a method
 * call, applies EXIF rotation and writes the encoded image to a file. If the kind does not match
 * its target and payload, the cast throws ClassCastException.
 */
package app.imaging

import android.app.job.JobParameters
import android.content.Context
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.profileinstaller.ProfileInstallerInitializer
import app.config.BuildConfig
import app.formats.EncoderRegistry
import app.handlers.CallHandler
import app.logging.logMessage
import app.results.ErrorRunnable
import app.results.SuccessRunnable
import com.ai.wardrobe.MainActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.Serializable

/**
 * Nothing is checked when an instance is built, so the caller must pair each kind with the target
 * and payload objects that its branch casts to.
 */
class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val queue = target as RequestQueue
                val request = payload as Request<*>
                synchronized(queue) {
                    // The copy is taken before the new request is added, so the loop below
                    // dispatches again only the requests that were already active.
                    val stopped = HashSet(queue.active)

                    queue.pending.remove(request)
                    queue.active.add(request)

                    val key = request.key

                    // The key value is removed only when the key's cancel source does not report
                    // cancelled and keyValue is non-null; a missing token or source counts as not
                    // cancelled.
                    if (key == null || key.cancelToken?.source?.isCancelled != true) {
                        if (request.key?.keyValue() != null) {
                            queue.keys.remove(request.key?.keyValue())
                        }
                    }

                    // All dispatches run while the queue lock is held, so other code that locks on
                    // the queue cannot change pending or active until they return.
                    queue.dispatch(request)

                    for (stoppedRequest in stopped) {
                        queue.dispatch(stoppedRequest)
                    }
                }
            }

            1 -> {
                val job = target as JobInfoSchedulerService
                val params = payload as JobParameters

                // Passing false tells JobScheduler that the job does not need to be rescheduled.
                job.jobFinished(params, false)
            }

            2 -> {
                val initializer = target as ProfileInstallerInitializer
                val context = payload as Context

                ProfileInstallerInitializer.a(initializer, context)
            }

            3 -> {
                val tag = target as String
                val violation = payload as Violation

                FragmentStrictMode.a(tag, violation)
            }

            4 -> {
                val handler = target as MethodChannel.Result
                val file = payload as File

                handler.success(file.absolutePath)
            }

            5 -> {
                val handler = target as MethodChannel.Result
                val data = payload as ArrayList<String>

                handler.success(data)
            }

            6 -> {
                val handler = target as MethodChannel.Result
                val payload = payload as ByteArray

                handler.success(payload)
            }

            7 -> {
                val owner = target as MainActivity
                val handler = payload as MethodChannel.Result

                // Errors while closing the sessions are ignored.
                try {
                    owner.backgroundSession?.close()
                } catch (e: Throwable) {
                }

                try {
                    // The reference is cleared even when close threw, because the try above
                    // swallows that error.
                    owner.backgroundSession = null

                    // The environment is closed and cleared only when no clip session is held, so
                    // it stays open while that session exists.
                    if (owner.clipSession == null) {
                        try {
                            owner.ortEnvironment?.close()
                        } catch (e: Throwable) {
                        }

                        owner.ortEnvironment = null
                    }

                    // The reply is posted through the activity's UI thread rather than sent from
                    // the thread running this task.
                    owner.runOnUiThread(
                        SuccessRunnable(handler, 2)
                    )
                } catch (e: Throwable) {
                    // Any failure after the first close becomes an error reply instead of
                    // propagating out of run.
                    owner.runOnUiThread(
                        ErrorRunnable(handler, 3)
                    )
                }
            }

            8 -> {
                val callHandler = target as CallHandler
                val context = payload as Context

                // Arguments are positional: input path, width, height, quality, output path,
                // rotation, keep-EXIF flag, then format, bitmap flag, threads and speed. A missing
                // list fails at the !! and a wrong type fails at its cast, both before the try
                // below.
                val args = callHandler.call.arguments<List<Any>>()!!
                val inputPath = args[0] as String
                var width = args[1] as Int
                var height = args[2] as Int
                val quality = args[3] as Int
                val outPath = args[4] as String
                var rot = args[5] as Int
                val keepExif = args[6] as Boolean

                var selfRot = 0

                // EXIF rotation is read only when keepExif is true, and any failure while reading
                // it counts as 0 degrees.
                if (keepExif) {
                    val file = File(inputPath)

                    selfRot = try {
                        ExifInterface(file.absolutePath).rotationDegrees
                    } catch (e: Exception) {
                        0
                    }
                }

                val format = args[7] as Int
                val bitmap = args[8] as Boolean
                val threads = args[9] as Int
                val speed = args[10] as Int

                // A quarter turn swaps the output size. For example, EXIF 90 with width 1080 and
                // height 1920 gives 1920 by 1080, and a requested rot of 0 becomes 90.
                if (selfRot == 90 || selfRot == 270) {
                    val replace = width
                    width = height
                    height = replace
                }

                rot += selfRot

                // When no encoder is registered for the format, the call replies null and returns
                // before any output file is opened.
                val encoder = EncoderRegistry.encoders[format]

                if (encoder == null) {
                    logMessage("No support format.")
                    callHandler.reply(null)

                    return
                }

                var stream: OutputStream? = null

                try {
                    // The stream is closed in finally on both paths, and outPath is sent only
                    // after encode returns without throwing.
                    stream = FileOutputStream(File(outPath))

                    encoder.encode(
                        context,
                        inputPath,
                        stream,
                        width,
                        height,
                        quality,
                        rot,
                        bitmap,
                        threads,
                        speed
                    )

                    callHandler.reply(outPath)
                } catch (e: Exception) {
                    if (BuildConfig.DEBUG) {
                        e.printStackTrace()
                    }

                    callHandler.reply(null)
                } finally {
                    stream?.close()
                }
            }

            else -> {
                // This branch handles every other kind: a null target does nothing, and otherwise
                // the payload is cast to Serializable before it is sent.
                val handler = target as MethodChannel.Result?

                handler?.success(payload as Serializable?)
            }
        }
    }
}
