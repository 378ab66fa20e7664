/*
 * Plain data holders for uploads: the read timeout and encoder config, the request that send
 * posts, and the code, redirect and wait it returns.
 */
package app.handler

import app.json.EncoderConfig
import java.net.URL

/** The event upload backend that TaskHandler.send posts to. */
class CctBackend(@JvmField val readTimeout: Int, @JvmField val dataEncoder: DataEncoder) {
    class DataEncoder(@JvmField val config: EncoderConfig)

    class BackendRequest(@JvmField val url: URL, @JvmField val requestBody: Any?, @JvmField val apiKey: String?)

    class BackendResponse(@JvmField val code: Int, @JvmField val redirectUrl: URL?, @JvmField val nextRequestWaitMillis: Long)
}
