/*
 * Parses a JSON reply object into a LogResponse, keeping only the nextRequestWaitMillis field and
 * skipping every other member.
 */
package app.cct

import android.util.JsonReader
import java.io.IOException
import java.io.Reader

object ResponseParser {
    class LogResponse(@JvmField val nextRequestWaitMillis: Long)

    /** Reads nextRequestWaitMillis, a number or a numeric string, from the JSON reply. */
    @JvmStatic
    @Throws(IOException::class)
    fun parse(reader: Reader): LogResponse {
        JsonReader(reader).use { json ->
            json.beginObject()
            while (json.hasNext()) {
                // Returns on the first matching key. Members after it are never read, and use
                // still closes the reader.
                if (json.nextName() == "nextRequestWaitMillis") return LogResponse(json.nextLong())
                json.skipValue()
            }
        }
        /**
         * Reached only when the whole object ends without the key.
         */
        throw IOException("Response is missing nextRequestWaitMillis")
    }
}
