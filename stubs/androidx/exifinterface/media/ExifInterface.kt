// Stand-in for androidx.exifinterface's ExifInterface: the rotation is read through the platform's
// android.media.ExifInterface.
package androidx.exifinterface.media

import android.media.ExifInterface as PlatformExif

/**
 * Offers only rotationDegrees, while androidx's ExifInterface also reads and writes tags.
 */
class ExifInterface(path: String) {
    private val exif = PlatformExif(path)

    val rotationDegrees: Int
        get() = when (exif.getAttributeInt(PlatformExif.TAG_ORIENTATION, PlatformExif.ORIENTATION_NORMAL)) {
            PlatformExif.ORIENTATION_ROTATE_90, PlatformExif.ORIENTATION_TRANSVERSE -> 90
            PlatformExif.ORIENTATION_ROTATE_180, PlatformExif.ORIENTATION_FLIP_VERTICAL -> 180
            PlatformExif.ORIENTATION_ROTATE_270, PlatformExif.ORIENTATION_TRANSPOSE -> 270
            else -> 0
        }
}
