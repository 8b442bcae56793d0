/*
 * Builds a .jpg File path under a yinfuktv folder on external storage, inside subDir when one is
 * given, creating any missing directories first but not the file itself.
 */
package com.yy.yinfu.utils.path

import android.os.Environment

import java.io.File

class FileUtil {
    companion object {
        fun createTempFile(prefix: String = "jpg", suffix: String? = null, subDir: String? = null): File {
            var dirName = ""

            if (subDir != null) {
                dirName = subDir
            }

            val storageDir: File = File(Environment.getExternalStorageDirectory(), "yinfuktv" + File.separator + dirName)
            if (!storageDir.exists()) {
                storageDir.mkdirs()
            }
            // The name is the current time in milliseconds, so calls within the same millisecond
            // return the same path.
            return File(Environment.getExternalStorageDirectory(), "yinfuktv" + File.separator + dirName + File.separator + "${System.currentTimeMillis()}" + ".jpg")
        }
    }

}
