/*
 * Uploads a picture by posting the file's raw bytes, typed as JPEG, through the shared HTTP
 * service, and passes the reply's code and URL to the caller's callback.
 */
package com.yy.yinfu.common.bs2

import com.yy.yinfu.common.api.IBs2Service
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.klog.api.KLog
import java.io.File

/**
 * The picture store: a picture file is posted to it as it is; the store answers code 0 with the
 * picture's URL.
 */
@ServiceRegister
class Bs2Service : IBs2Service {

    interface Bs2Api {
        @POST("https://bs2.example/bs2/upload")
        fun upload(@Body picture: RequestBody): IRequest<Map<String, Any>>
    }

    override fun uploadImage(path: String, block: (Int, String?) -> Unit) {
        val picture = RequestBody.create(MediaType.get("image/jpeg"), File(path))
        // The !! throws at once if ServiceManager has no HTTP service; otherwise the request is
        // queued and the callback runs when the reply or error comes.
        ServiceManager.getService(IHttpService::class.java)!!.create(Bs2Api::class.java).upload(picture).enqueue { reply, error ->
            KLog.info("Bs2Service", "upload $path reply $reply error $error")
            // A missing reply or a non-numeric code becomes -1, and a non-string url becomes null,
            // so a reply of {code: 0} gives (0, null).
            block((reply?.get("code") as? Number)?.toInt() ?: -1, reply?.get("url") as? String)
        }
    }
}
