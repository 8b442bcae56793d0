/*
 * Wraps the system intents for picking, shooting and cropping a photo: each ImagePicker call
 * starts an activity for result, and the camera and crop calls return the file path they asked to
 * be written, which the caller keeps to read the image when onActivityResult arrives with the
 * matching request code.
 */
package com.yy.yinfu.uilib.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** Opens the system gallery, camera and crop screens; results come back under the request codes below. */
object ImageUtils {
    /** Request code of openGallery. */
    const val REQUEST_CODE_GALLERY = 10086

    /** Request code of openCamera. */
    const val REQUEST_CODE_CAMERA = 10088

    /** Request code of processImage (crop). */
    const val REQUEST_CODE_CROP = 69

    /**
     * ImagePicker keeps no state, so this one instance serves every caller.
     */
    val picker = ImagePicker()

    /** Starts the picker, camera and crop activities for an Activity. */
    class ImagePicker {

        /**
         * Starts the system picker for images; the chosen Uri comes back as data.data.
         */
        fun openGallery(activity: Activity) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            activity.startActivityForResult(intent, REQUEST_CODE_GALLERY)
        }

        /**
         * Starts the camera writing to a new file; returns that file's path, or null when there is no camera app.
         */
        fun openCamera(activity: Activity): String? {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Checked before any file is named, so a device without a camera app gets null and no
            // activity starts.
            if (intent.resolveActivity(activity.packageManager) == null) {
                return null
            }
            val file = newImageFile(activity, "IMG_")
            // Given an output Uri, the camera writes the photo to that file, which is why the path
            // is returned.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA)
            return file.absolutePath
        }

        /**
         * Starts the system crop on uri; returns the path the cropped image is written to, or null when nothing
         * handles the crop.
         */
        fun processImage(uri: Uri, activity: Activity): String? {
            val intent = Intent("com.android.camera.action.CROP")
            intent.setDataAndType(uri, "image/*")
            // Same check as the camera: with no handler the result is null and nothing is started.
            if (intent.resolveActivity(activity.packageManager) == null) {
                return null
            }
            val file = newImageFile(activity, "CROP_")
            intent.putExtra("crop", "true")
            // Square 1:1 crop scaled to 400 by 400 pixels; return-data false keeps the bitmap out
            // of the result intent, so the picture is written to the file below as JPEG instead.
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 400)
            intent.putExtra("outputY", 400)
            intent.putExtra("scale", true)
            intent.putExtra("return-data", false)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            activity.startActivityForResult(intent, REQUEST_CODE_CROP)
            return file.absolutePath
        }

        /**
         * Crops the image file at path; see processImage(Uri, Activity).
         */
        fun processImage(path: String, activity: Activity): String? {
            return processImage(Uri.fromFile(File(path)), activity)
        }

        /**
         * A not yet existing file named prefix + current millis + ".jpg" in the app's external pictures dir, or in
         * cacheDir when that is unavailable.
         */
        private fun newImageFile(activity: Activity, prefix: String): File {
            // getExternalFilesDir gives null when external storage is unavailable, hence the
            // cacheDir fallback.
            val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.cacheDir
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // Only names the file without creating it; names come from the clock, e.g.
            // IMG_<millis>.jpg, so two calls with one prefix in the same millisecond share a name.
            return File(dir, "$prefix${System.currentTimeMillis()}.jpg")
        }
    }
}
