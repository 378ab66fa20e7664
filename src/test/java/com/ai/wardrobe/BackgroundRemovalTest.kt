/*
 * Sends background-removal calls through Dart and decodes each reply to check that a white pixel
 * stays opaque and a black one turns transparent. The file-path and byte forms are both tried,
 * along with the error codes for bad input. Disposing the background model must leave the CLIP
 * session and the shared environment alive.
 */
package com.ai.wardrobe

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackgroundRemovalTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own activity with freshly
     * copied models.
     */
    private val dart = Dart()

    /** A 64 x 32 image, white on the left half and black on the right. */
    private fun halfWhitePng(): ByteArray {
        val bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLACK)
        // Only x 0..31 is painted white, so pixel (8, 16) lies in the white half and (56, 16) in
        // the black half.
        for (x in 0 until 32) for (y in 0 until 32) bitmap.setPixel(x, y, Color.WHITE)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    private fun assertWhiteKeptBlackCleared(png: ByteArray) {
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(255, Color.alpha(bitmap.getPixel(8, 16)))
        assertEquals(0, Color.alpha(bitmap.getPixel(56, 16)))
    }

    @Test
    fun removeBackgroundWritesATransparentPng() {
        val input = File(dart.activity.cacheDir, "in.png").apply { writeBytes(halfWhitePng()) }
        // On success the reply value is the path of the output PNG, which is read back below.
        val reply = dart.call("background_removal", "removeBackground", mapOf("imagePath" to input.path, "size" to 32))
        assertWhiteKeptBlackCleared(File(reply.value as String).readBytes())

        assertEquals("BAD_ARGS", dart.call("background_removal", "removeBackground", mapOf("size" to 32)).errorCode)
    }

    @Test
    fun removeBackgroundBytesRepliesPngBytes() {
        val reply = dart.call("background_removal", "removeBackgroundBytes", mapOf("imageBytes" to halfWhitePng()))
        assertWhiteKeptBlackCleared(reply.value as ByteArray)

        // Three bytes that decode to no image give BG_ERROR, while null arguments give BAD_ARGS.
        val bad = dart.call("background_removal", "removeBackgroundBytes", mapOf("imageBytes" to byteArrayOf(1, 2, 3)))
        assertEquals("BG_ERROR", bad.errorCode)
        assertEquals("BAD_ARGS", dart.call("background_removal", "removeBackgroundBytes", null).errorCode)
    }

    @Test
    fun disposeBackgroundModelsKeepsTheEnvironmentForClip() {
        // Both sessions are made first, so the checks below can tell a kept CLIP session from one
        // that never existed.
        dart.call("background_removal", "removeBackgroundBytes", mapOf("imageBytes" to halfWhitePng()))
        dart.call("clip_embedding", "generateImageEmbedding", mapOf("imageBytes" to halfWhitePng()))

        assertEquals(true, dart.call("background_removal", "disposeBackgroundModels", null).value)
        assertNull(dart.activity.backgroundSession)
        assertNotNull(dart.activity.clipSession)
        assertNotNull(dart.activity.ortEnvironment)
    }
}
