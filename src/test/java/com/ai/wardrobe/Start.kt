package com.ai.wardrobe

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start, left out of the default test run: plays the Dart side. It starts MainActivity, copies
 * the models of -Dmodels (by default the tiny test models) into the app, sends the call of -Dcall,
 * "channel method args", and prints the reply; a byte or file reply is also written to -Dout.
 * Args are key=value pairs (numbers and booleans typed, @file read as bytes), or for
 * image_compress the positional list.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val words = System.getProperty("call", "device_profile getDeviceProfile").trim().split(Regex("\\s+"))
        val (channel, method) = words
        val args = words.drop(2)
        val arguments = when {
            channel == "image_compress" -> args.map(::typed)
            args.isEmpty() -> null
            else -> args.associate { it.substringBefore('=') to typed(it.substringAfter('=')) }
        }
        val reply = Dart(System.getProperty("models")?.let(::File)).call(channel, method, arguments)
        val out = System.getProperty("out")?.let(::File)
        val value = reply.value
        when {
            reply.notImplemented -> println("not implemented")
            reply.errorCode != null -> println("error ${reply.errorCode}: $value")
            value is ByteArray -> {
                out?.writeBytes(value)
                println("${value.size} bytes" + (out?.let { ", written to $it" } ?: ""))
            }
            value is FloatArray -> println(value.contentToString())
            value is String && out != null && File(value).isFile -> {
                File(value).copyTo(out, overwrite = true)
                println("$value, copied to $out")
            }
            else -> println(value)
        }
    }

    private fun typed(text: String): Any = when {
        text.startsWith("@") -> File(text.substring(1)).readBytes()
        text == "true" || text == "false" -> text.toBoolean()
        else -> text.toIntOrNull() ?: text.toDoubleOrNull() ?: text
    }
}
