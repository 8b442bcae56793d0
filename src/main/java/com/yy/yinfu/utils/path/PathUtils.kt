/*
 * Maps a Uri to a filesystem path: file Uris directly, content Uris by querying their provider for
 * its data column.
 */
package com.yy.yinfu.utils.path

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/** Turns file:// and content:// Uris into file paths. */
object PathUtils {
    /**
     * One shared resolver, which keeps no state of its own.
     */
    val resolver = PathResolver()

    /** Resolves a Uri to a file path through the app's ContentResolver. */
    class PathResolver {

        /**
         * file:// gives uri.path; content:// gives the MediaStore.Images.Media.DATA column; anything else, or no
         * row or column, gives null.
         */
        fun getPath(context: Context, uri: Uri): String? {
            return when (uri.scheme) {
                ContentResolver.SCHEME_FILE -> uri.path
                ContentResolver.SCHEME_CONTENT -> {
                    val projection = arrayOf(MediaStore.Images.Media.DATA)
                    // A provider that returns no cursor gives null.
                    val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: return null
                    try {
                        val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                        // getColumnIndex returns -1 when the provider lacks the column, and
                        // moveToFirst is false for an empty result, so both cases give null.
                        if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                    } finally {
                        // Closes the cursor on every path, including when getString throws.
                        cursor.close()
                    }
                }
                else -> null
            }
        }
    }
}
