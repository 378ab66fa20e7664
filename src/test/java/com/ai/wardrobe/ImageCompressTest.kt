/*
 * Checks the image_compress channel on a blank 800 x 600 JPEG, sending the positional argument
 * list and measuring the written file by its decoded bounds. Format 1 must give PNG, format 0
 * JPEG, and format 2 a null reply with no file. Rotation 90 and EXIF orientation 6 must each turn
 * the picture.
 */
package com.ai.wardrobe

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageCompressTest {
    private val dart = Dart()
    /**
     * This is built after dart, since field initialisers run in order and this one needs the
     * activity's cacheDir.
     */
    private val input = File(dart.activity.cacheDir, "in.jpg").apply {
        outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
    private val output = File(dart.activity.cacheDir, "out.img")

    /** Compresses the input with the positional arguments the Dart side sends. */
    private fun compress(width: Int, height: Int, rot: Int, keepExif: Boolean, format: Int) =
        dart.call("image_compress", "compressFileAndGetFile",
            listOf(input.path, width, height, 90, output.path, rot, keepExif, format, false, 1, 0)).value

    private fun outputSize(): Pair<Int, String> {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(output.path, options)
        // Width and height are packed into one number, with 400 x 300 giving 4000300, which stays
        // unique while heights are below 10000.
        return options.outWidth * 10000 + options.outHeight to options.outMimeType
    }

    @Test
    fun compressWritesTheAskedFormatSizeAndRotation() {
        assertEquals(output.path, compress(400, 300, 0, false, 1))
        assertEquals(400 * 10000 + 300 to "image/png", outputSize())

        compress(400, 300, 90, false, 0)
        // Rotating the 400 x 300 request by 90 gives a JPEG 300 wide and 400 high.
        assertEquals(300 * 10000 + 400 to "image/jpeg", outputSize())
    }

    @Test
    fun keepExifTurnsTheImageAndSwapsTheAskedSize() {
        ExifInterface(input.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        compress(600, 800, 0, true, 1)
        assertEquals(600 * 10000 + 800 to "image/png", outputSize())
    }

    @Test
    fun unknownFormatRepliesNullAndWritesNothing() {
        assertNull(compress(400, 300, 0, false, 2))
        assertFalse(output.exists())
    }
}
