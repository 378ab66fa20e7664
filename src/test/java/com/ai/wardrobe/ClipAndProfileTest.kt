/*
 * Checks the CLIP and device-profile channels through Dart. Embeddings of two single-colour PNGs
 * must have unit length and differ, and bad input must give an error code. Disposing CLIP must
 * keep the background session and the environment, and the profile must echo the memory, model and
 * release set through Robolectric's shadows.
 */
package com.ai.wardrobe

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ClipAndProfileTest {
    private val dart = Dart()

    private fun png(color: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    private fun embedding(color: Int) =
        dart.call("clip_embedding", "generateImageEmbedding", mapOf("imageBytes" to png(color))).value as FloatArray

    @Test
    fun generateImageEmbeddingGivesUnitLengthEmbeddings() {
        val red = embedding(Color.RED)
        val blue = embedding(Color.BLUE)
        // The fold adds the squares of all entries, and a unit-length vector sums to 1 within
        // 1e-4.
        for (e in listOf(red, blue)) assertEquals(1f, e.fold(0f) { sum, v -> sum + v * v }, 1e-4f)
        assertFalse(red.contentEquals(blue))

        assertEquals("BAD_ARGS", dart.call("clip_embedding", "generateImageEmbedding", emptyMap<String, Any>()).errorCode)
        // A one-byte image is only required to fail with some error code, whichever it is.
        assertNotNull(dart.call("clip_embedding", "generateImageEmbedding", mapOf("imageBytes" to byteArrayOf(9))).errorCode)
    }

    @Test
    fun disposeClipModelKeepsTheEnvironmentForBackgroundRemoval() {
        // Both sessions are made first, so the checks below can tell a kept background session
        // from one that was never made.
        embedding(Color.RED)
        dart.call("background_removal", "removeBackgroundBytes", mapOf("imageBytes" to png(Color.RED)))

        assertEquals(true, dart.call("clip_embedding", "disposeClipModel", null).value)
        assertNull(dart.activity.clipSession)
        assertNotNull(dart.activity.backgroundSession)
        assertNotNull(dart.activity.ortEnvironment)
    }

    @Test
    fun getDeviceProfileReportsMemoryModelAndRelease() {
        val manager = dart.activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 4294967296 bytes is 4 x 1073741824, so the expected 4.0 means the total is reported in
        // units of 1024^3 bytes.
        shadowOf(manager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4294967296L })
        ShadowBuild.setModel("Pixel 8")

        val profile = dart.call("device_profile", "getDeviceProfile", null).value as Map<*, *>
        assertEquals(4.0, profile["memoryGB"])
        assertEquals("Pixel 8", profile["machine"])
        assertEquals("Android ${Build.VERSION.RELEASE}", profile["osVersion"])
        // The handler for this channel answers getCpuInfo with notImplemented rather than a value.
        assertTrue(dart.call("device_profile", "getCpuInfo", null).notImplemented)
    }
}
