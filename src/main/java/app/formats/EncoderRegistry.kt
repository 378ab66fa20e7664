package app.formats

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.OutputStream
import kotlin.math.min

// The encoders by format number: 0 JPEG, 1 PNG, 3 WEBP.
object EncoderRegistry {
    @JvmField
    val encoders: Map<Int, BitmapEncoder> = mapOf(
        0 to BitmapEncoder(Bitmap.CompressFormat.JPEG),
        1 to BitmapEncoder(Bitmap.CompressFormat.PNG),
        @Suppress("DEPRECATION")
        3 to BitmapEncoder(Bitmap.CompressFormat.WEBP),
    )
}

class BitmapEncoder(private val format: Bitmap.CompressFormat) {
    /**
     * Scales the image to fit within width x height, never above its own size, rotates it by rot
     * degrees and writes it at quality.
     */
    fun encode(context: Context, inputPath: String, stream: OutputStream, width: Int, height: Int, quality: Int,
               rot: Int, bitmap: Boolean, threads: Int, speed: Int) {
        val source = BitmapFactory.decodeFile(inputPath) ?: throw IllegalArgumentException("Cannot decode $inputPath")
        val scale = min(1f, min(width.toFloat() / source.width, height.toFloat() / source.height))
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postRotate(rot.toFloat())
        val output = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        output.compress(format, quality, stream)
    }
}
