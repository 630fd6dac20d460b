/*
 * Converts between Base64 text and Android Bitmaps. Decoding goes through Base64 then
 * BitmapFactory. Encoding compresses to JPEG at quality 100, then Base64-encodes with the DEFAULT
 * flag, which wraps the output in line breaks.
 */
package com.alvavo.dailypayagent.common.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException

object Base64BitmapUtil {
    /**
     * base64转为bitmap
     * Null when the data is not an image.
     */
    fun base64ToBitmap(base64Data: String): Bitmap? {
        // Base64.decode throws IllegalArgumentException on malformed input; nothing here catches
        // it.
        val bytes: ByteArray = Base64.decode(base64Data, Base64.DEFAULT)
        // decodeByteArray returns null when the bytes are not a decodable image.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        return bitmap
    }

    /**
     * bitmap转为base64
     */
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        // Stays null when bitmap is null or compression throws IOException.
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()
                // ByteArrayOutputStream.close has no effect, so its bytes can still be read after
                // closing.
                val bitmapBytes: ByteArray = baos.toByteArray()
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Closing twice is harmless for a ByteArrayOutputStream.
            try {
                baos?.flush()
                baos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }
}
