/*
 * Service contract for uploading a picture by its file path, with the result sent to a callback.
 */
package com.yy.yinfu.common.api

/** The picture store: uploads a picture file; block gets a result code and the picture's URL. */
interface IBs2Service {
    fun uploadImage(path: String, block: (Int, String?) -> Unit)
}
