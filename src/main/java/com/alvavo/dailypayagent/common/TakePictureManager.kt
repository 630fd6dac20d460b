package com.alvavo.dailypayagent.common

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils

/**
 * Gets one picture from the user: takePic() asks "拍照" or "从相册选择" and starts the camera or
 * the gallery from the activity; the activity hands its onActivityResult on to
 * attachToActivityForResult, which decodes the picture and calls successful(bitmap).
 * A cancelled or unreadable pick calls successful(null); results of other requests are ignored.
 */
class TakePictureManager(
    private val activity: Activity,
    private val takePictureCallBackListener: TakePictureCallBackListener?
) {

    /**
     * Called once per finished pick, with null when it was cancelled, unreadable or no app could
     * be started.
     */
    interface TakePictureCallBackListener {
        fun successful(bitmap: Bitmap?)
    }

    fun takePic() {
        AlertDialog.Builder(activity)
            .setItems(arrayOf("拍照", "从相册选择")) { _, which ->
                if (which == 0) takeFromCamera() else takeFromGallery()
            }
            .show()
    }

    fun attachToActivityForResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The activity may pass every result here; only these two request codes are handled.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) return
        val bitmap = if (resultCode != Activity.RESULT_OK) {
            null
        } else if (requestCode == REQUEST_CAMERA) {
            // Without an output uri the camera returns a small preview in the "data" extra.
            data?.extras?.get("data") as? Bitmap
        } else {
            // The gallery returns a content uri, which decode reads scaled down.
            data?.data?.let { decode(it) }
        }
        takePictureCallBackListener?.successful(bitmap)
    }

    private fun takeFromCamera() {
        // The manifest asks for CAMERA, and then the camera app may only be started once it is
        // granted: ask for it, and the user taps again after allowing it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ToastUtils.showShort("请允许使用相机后重试")
            // The answer to this request goes to the activity's onRequestPermissionsResult, not
            // here, so nothing starts on the grant.
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA
            )
            // No callback yet: the pick stays open until the user chooses again.
            return
        }
        start(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
    }

    private fun takeFromGallery() {
        start(
            Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
            REQUEST_GALLERY
        )
    }

    private fun start(intent: Intent, requestCode: Int) {
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("没有可用的应用")
            // With no app to start, the callback still runs, with null.
            takePictureCallBackListener?.successful(null)
        }
    }

    /**
     * Reads the picked image scaled down so that its longer side is at most MAX_SIDE pixels
     * (in powers of two); null when it cannot be read.
     */
    private fun decode(uri: Uri): Bitmap? {
        return try {
            // First pass reads only the size, without allocating pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            activity.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, bounds)
            }
            var sampleSize = 1
            // 4000x3000: 4000/1 and 4000/2 exceed 1280, 4000/4 = 1000 does not, so sampleSize 4
            // gives about 1000x750. An unreadable size leaves -1 and sampleSize 1.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            activity.contentResolver.openInputStream(uri)?.use {
                // A second stream, because the first was read to its end and cannot be rewound.
                BitmapFactory.decodeStream(it, null, options)
            }
        } catch (e: Exception) {
            // Any error from the content resolver or the decoder counts as unreadable.
            null
        }
    }

    companion object {
        private const val REQUEST_CAMERA = 0x5101
        private const val REQUEST_GALLERY = 0x5102
        private const val MAX_SIDE = 1280
    }
}
