/*
 * Holds one target object and one integer kind, and serves several callback interfaces from a
 * single class. Each entry point casts the target to the type it needs, so a handler should only
 * be used through the entry points that match its target. A wrong target type fails with
 * ClassCastException. send posts a gzip-compressed JSON batch over HTTP and turns the outcome into
 * a status code, an optional redirect URL and a wait time. onMethodCall sends three channel
 * methods to new background threads.
 */
package app.handler

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCallerKt
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import app.cct.ResponseParser
import app.channel.BackgroundRemovalTask
import app.channel.FileRemovalTask
import app.encoders.EncodeException
import app.functions.ResultListener
import app.handler.CctBackend.BackendRequest
import app.handler.CctBackend.BackendResponse
import app.imaging.TaskRunnable
import app.json.JsonWriter
import app.log.Logger
import app.results.ResultProvider
import app.scheduling.Scheduler
import app.sync.Task
import com.ai.wardrobe.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.util.ViewUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Shared handler whose behaviour depends on [target]; [kind] selects the task run by [execute].
 */
class TaskHandler(target: Any?, kind: Int) : Task, ViewUtils.ViewVisitor,
    ActivityResultCallback<Any?>, InputConnectionCompat.OnCommitContentListener,
    MethodChannel.MethodCallHandler {
    /**
     * Only the value 1 is tested in execute; every other value takes the rescheduling branch.
     */
    @JvmField
    val kind: Int
    /**
     * The type of this object decides which entry points can be called: send needs a CctBackend,
     * execute needs a ResultProvider or Scheduler, onMethodCall needs a MainActivity, and run
     * needs an array of classes.
     */
    @JvmField
    val target: Any?

    @Throws(IOException::class)
    fun send(backendRequest: BackendRequest): BackendResponse {
        // The backend supplies the read timeout and the data encoder; the connect timeout is fixed
        // at 30 seconds below.
        val cctTransportBackend = target as CctBackend
        val url = backendRequest.url
        val tag: String = Logger.getTag("CctTransportBackend")
        // The URL is logged only when INFO is enabled for the tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        // The cast assumes the request URL uses HTTP or HTTPS; any other scheme's connection type
        // fails here.
        val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(cctTransportBackend.readTimeout)
        connection.setDoOutput(true)
        // Redirects are not followed automatically, so 301, 302 and 307 reach the status check
        // below and return their Location to the caller.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty(
            "User-Agent",
            "datatransport/3.1.8 android/"
        )
        // The request headers declare a gzip JSON body because the batch is written through the
        // GZIPOutputStream opened below.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey: String? = backendRequest.apiKey
        // The API key header is sent only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The nested use blocks close the gzip stream before the connection stream, which
            // writes the gzip trailer, so the body is complete before getResponseCode runs.
            connection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { gZIPOutputStream ->
                    val eventEncoder = cctTransportBackend.dataEncoder
                    val eventBatch = backendRequest.requestBody
                    val bufferedWriter = BufferedWriter(
                        OutputStreamWriter(
                            gZIPOutputStream
                        )
                    )
                    val config = eventEncoder.config
                    val jsonWriter = JsonWriter(
                        bufferedWriter,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )
                    jsonWriter.encode(eventBatch)
                    jsonWriter.close()
                    jsonWriter.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            Logger.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResponse(
                500,
                null,
                0L
            )
        } catch (e: UnknownHostException) {
            Logger.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResponse(
                500,
                null,
                0L
            )
        } catch (e: EncodeException) {
            Logger.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(
                400,
                null,
                0L
            )
        } catch (e: IOException) {
            Logger.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(
                400,
                null,
                0L
            )
        }
        // Failures from this point on, such as an IOException from reading the response, are not
        // caught and reach the caller through the declared IOException.
        val responseCode: Int = connection.getResponseCode()
        val tag2: String = Logger.getTag("CctTransportBackend")
        if (Log.isLoggable(tag2, Log.INFO)) {
            Log.i(
                tag2,
                String.format("Status Code: %d", responseCode)
            )
        }
        Logger.debug(
            "CctTransportBackend",
            "Content-Type: %s",
            connection.getHeaderField("Content-Type")
        )
        Logger.debug(
            "CctTransportBackend",
            "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding")
        )
        // For example, a 307 with a Location header yields BackendResponse(307, that URL, 0).
        return if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val headerField: String? = connection.getHeaderField("Location")
            BackendResponse(
                responseCode,
                URL(headerField),
                0L
            )
        } else if (responseCode != 200) {
            // Any other non-200 status, for example 404, yields BackendResponse(404, null, 0)
            // without reading the body.
            BackendResponse(
                responseCode,
                null,
                0L
            )
        } else {
            connection.getInputStream().use { inputStream ->
                val bodyStream: InputStream
                // The body is decompressed only when the server's Content-Encoding header is
                // exactly "gzip"; otherwise the raw stream is parsed.
                if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    bodyStream = GZIPInputStream(inputStream)
                } else {
                    bodyStream = inputStream
                }
                bodyStream.use { body ->
                    val nextRequestWaitMillis =
                        ResponseParser.parse(BufferedReader(InputStreamReader(body))).nextRequestWaitMillis
                    BackendResponse(
                        responseCode,
                        null,
                        nextRequestWaitMillis
                    )
                }
            }
        }
    }

    override fun execute(): Any? {
        // kind 1 returns the provider's result. Any other kind reschedules work and returns null.
        when (this.kind) {
            1 -> return (this.target as ResultProvider).getResult()
            else -> {
                val scheduler = this.target as Scheduler
                for (job in scheduler.eventStore.loadActiveContexts()) {
                    // Each active context loaded from the event store is passed to the work
                    // scheduler, always with 1 as the second argument.
                    scheduler.workScheduler.schedule(job, 1)
                }
                return null
            }
        }
    }

    override fun onActivityResult(result: Any?) {
        // The target must be a ResultListener; the received result is forwarded unchanged.
        ActivityResultCallerKt.a(this.target as ResultListener, result)
    }

    override fun onCommitContent(
        inputContentInfo: InputContentInfoCompat,
        flags: Int,
        bundle: Bundle?
    ): Boolean {
        // The target must be a View; the returned Boolean is passed back as the listener's result.
        return InputConnectionCompat.a(target as View, inputContentInfo, flags, bundle)
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        val method: String? = methodCall.method
        // A null method name or an unknown name both end at notImplemented. The return in each
        // branch stops a second reply after a branch has handled the call.
        if (method != null) {
            // The cast runs before the method name is matched, so a non-MainActivity target throws
            // even for unknown methods.
            val mainActivity: MainActivity = target as MainActivity
            when (method) {
                "removeBackground" -> {
                    val map = methodCall.arguments as? Map<*, *>
                    val imagePath = map?.get("imagePath") as? String
                    // Missing or wrongly typed values fall back to defaults: size 512, threshold
                    // 0.5, smooth false, useNnapi false. For example, a threshold sent as the
                    // integer 1 is not a Double, so 0.5 is used.
                    val sizeArg = map?.get("size") as? Int ?: 512
                    val thresholdArg = map?.get("threshold") as? Double ?: 0.5
                    val smoothArg = map?.get("smooth") as? Boolean ?: false
                    val useNnapiArg = map?.get("useNnapi") as? Boolean ?: false
                    if (imagePath == null) {
                        // Without a path the call is answered at once with BAD_ARGS, and no thread
                        // is started.
                        result.error("BAD_ARGS", "imagePath required", null)
                    } else {
                        // The work runs on a new thread so the channel handler returns
                        // immediately. The result object is handed to the task, and this branch
                        // does not reply itself.
                        Thread(
                            FileRemovalTask(
                                imagePath,
                                mainActivity,
                                sizeArg,
                                thresholdArg,
                                smoothArg,
                                useNnapiArg,
                                result
                            )
                        ).start()
                    }
                    return
                }
                "removeBackgroundBytes" -> {
                    // These arguments are parsed the same way as removeBackground, except that the
                    // image arrives as a byte array instead of a file path.
                    val map = methodCall.arguments as? Map<*, *>
                    val imageBytes = map?.get("imageBytes") as? ByteArray
                    val sizeArg = map?.get("size") as? Int ?: 512
                    val thresholdArg = map?.get("threshold") as? Double ?: 0.5
                    val smoothArg = map?.get("smooth") as? Boolean ?: false
                    val useNnapiArg = map?.get("useNnapi") as? Boolean ?: false
                    if (imageBytes == null) {
                        result.error(
                            "BAD_ARGS",
                            "imageBytes required",
                            null
                        )
                    } else {
                        Thread(
                            BackgroundRemovalTask(
                                imageBytes,
                                mainActivity,
                                sizeArg,
                                thresholdArg,
                                smoothArg,
                                useNnapiArg,
                                result
                            )
                        ).start()
                    }
                    return
                }
                "disposeBackgroundModels" -> {
                    // No arguments are read for this method; the activity and result are passed to
                    // a TaskRunnable built with kind 7 on a new thread.
                    Thread(
                        TaskRunnable(
                            7,
                            mainActivity,
                            result
                        )
                    ).start()
                    return
                }
            }
        }
        result.notImplemented()
    }

    override fun run(view: View): Boolean {
        // The target must be an array of classes; the cast is unchecked, so its element type is
        // not verified here.
        @Suppress("UNCHECKED_CAST")
        return ViewUtils.b(this.target as Array<Class<*>>, view)
    }

    init {
        // Both constructor arguments are stored unchanged and never reassigned.
        this.kind = kind
        this.target = target
    }
}
