/*
 * Tests TaskHandler.send against a local HttpServer with a 200 reply carrying a gzip body, a 302
 * redirect, a port with nothing listening, and a batch that can't be encoded. The encoder config
 * maps Event to its id plus a null note and drops nulls, so the note never appears in the posted
 * JSON.
 */
package app.handler

import app.handler.CctBackend.BackendRequest
import app.json.EncoderConfig
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    class Event(val id: Int)

    /**
     * Port 0 lets the system choose a free port, and url reads the chosen one back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val url = URL("http://127.0.0.1:${server.address.port}/log")
    private val received = mutableMapOf<String, String?>()
    private val backend = CctBackend(10000, CctBackend.DataEncoder(EncoderConfig(
        mapOf(Event::class.java to { e: Any -> mapOf("id" to (e as Event).id, "note" to null) }), emptyMap(), ignoreNullValues = true)))

    /** Replies [status] with [headers] and, for a 200, the gzip body {"nextRequestWaitMillis":"42"}. */
    private fun serve(status: Int, vararg headers: Pair<String, String>) {
        server.createContext("/log") { exchange ->
            received["body"] = GZIPInputStream(exchange.requestBody).reader().readText()
            for (name in listOf("Content-Encoding", "Content-Type", "X-Goog-Api-Key")) received[name] = exchange.requestHeaders.getFirst(name)
            headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            exchange.sendResponseHeaders(status, 0)
            // The wait is sent as a quoted string to check that it is still read as a number.
            if (status == 200) GZIPOutputStream(exchange.responseBody).use { it.write("{\"nextRequestWaitMillis\":\"42\"}".toByteArray()) }
            exchange.close()
        }
        server.start()
    }

    private fun send(body: Any?, to: URL = url) = TaskHandler(backend, 0).send(BackendRequest(to, body, "key"))

    @After
    fun stop() = server.stop(0)

    @Test
    fun sendPostsGzipJsonAndReadsTheWait() {
        serve(200, "Content-Encoding" to "gzip")
        val response = send(mapOf("events" to listOf(Event(1), Event(2)), "source" to "app"))

        assertEquals(200, response.code)
        assertEquals(42L, response.nextRequestWaitMillis)
        // Events go through the Event object encoder, and the null note is left out because
        // ignoreNullValues is set.
        assertEquals("""{"events":[{"id":1},{"id":2}],"source":"app"}""", received["body"])
        assertEquals("gzip", received["Content-Encoding"])
        assertEquals("application/json", received["Content-Type"])
        assertEquals("key", received["X-Goog-Api-Key"])
    }

    @Test
    fun sendHandsBackTheRedirect() {
        serve(302, "Location" to "http://127.0.0.1:1/moved")
        val response = send(emptyList<Any>())
        assertEquals(302, response.code)
        assertEquals(URL("http://127.0.0.1:1/moved"), response.redirectUrl)
    }

    @Test
    fun sendGives500WithoutServerAnd400ForAnUnencodableBatch() {
        // Opening and closing a socket yields a port with nothing listening, so the connection
        // fails and send reports 500.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        assertEquals(500, send(emptyList<Any>(), URL("http://127.0.0.1:$closedPort/log")).code)

        serve(200)
        // Thread has no encoder, so the fallback throws EncodeException and send reports 400.
        assertEquals(400, send(listOf(Thread())).code)
    }
}
