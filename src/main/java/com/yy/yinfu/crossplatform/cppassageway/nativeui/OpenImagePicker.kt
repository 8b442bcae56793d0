/*
 * Connects the "ui.openImagePicker" call to the gallery or the camera and answers the caller
 * later, once the image comes back through onActivityResult. onMethodCall stores the callback and
 * the type and crop options in fields, then opens the picker. onActivityResult matches the request
 * code and either answers straight away or hands the image to ImageUtils.picker.processImage. That
 * result comes back under REQUEST_CODE_CROP and is answered from cropImagePath. All state lives in
 * fields, so one call must finish before the next begins. Every answering path clears resultCB
 * afterwards.
 */
package com.yy.yinfu.crossplatform.cppassageway.nativeui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.yy.yinfu.arch.permission.PermissionHelper
import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.crossplatform.api.ResultBuilder
import com.yy.yinfu.uilib.image.ImageUtils
import com.yy.yinfu.utils.path.PathUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tv.athena.klog.api.KLog
import tv.athena.util.EmptyUtils

/**
 * 弹出 拍照 相册 选择器
 */
class OpenImagePicker : AbstractNativeMethod() {
    /**
     * Holds the callback between onMethodCall and the matching onActivityResult. Every use is a
     * safe call, so a result that arrives while it is null is dropped without an answer.
     */
    var resultCB: INativeMethod.ICallBackResult? = null
    var type: String? = null
    var crop: String? = null
    var cropImagePath: String? = null
    /**
     * Set when the camera is opened and read when it returns; the camera answer helpers clear it.
     */
    var cameraImagePath: String? = null

    override fun methodName(): String {
        return "openImagePicker"
    }

    override fun moduleName(): String {
        return "ui"
    }


    @Throws(JSONException::class)
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {
        // Clears the fields left by an earlier call, so results from an unfinished earlier call no
        // longer reach that caller's callback.
        resultCB = null
        crop = null
        type = null
        if (activity == null) {
            callBackResult?.onResult(ResultBuilder.build("1", "not context", ""))
            return
        }
        //检查权限
        if (PermissionHelper.hasPermission(activity)) {
            if (data != null) {
                val value = JSONObject(data);
                type = value.optString("type")
                crop = value.optString("crop")
            }
            if (type == null) {
                type = "gallery"
            }
            if (crop == null) {
                crop = "0"
            }
            // Stored only once a picker is about to open, so the no-activity and no-permission
            // paths answer directly and leave resultCB null.
            resultCB = callBackResult
            // Any type other than "camera" opens the gallery. Only the camera branch keeps a path,
            // because the image is read back from that path when the camera returns.
            when (type) {
                "gallery" -> ImageUtils.picker.openGallery(activity)
                "camera" -> cameraImagePath = ImageUtils.picker.openCamera(activity)
                else -> ImageUtils.picker.openGallery(activity)

            }
        } else {
            PermissionHelper.requestPermission(activity, "需要获取您的相册、照相、存储等使用权限")
            callBackResult?.onResult(ResultBuilder.build("1", "no permission", ""))
        }
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(activity, requestCode, resultCode, data)
        when (requestCode) {
            ImageUtils.REQUEST_CODE_GALLERY -> {
                // On failure, checkParams has already answered and cleared the callback, so
                // returning here is enough.
                if (!checkParams(activity, requestCode, resultCode, data)) return
                //图库返回了
                if (crop == null || crop == "0") {
                    val uri: Uri = data!!.data!!;
                    cropImagePath = ImageUtils.picker.processImage(uri, activity!!)
                } else {
                    handleResult(activity!!, data!!)
                }
            }
            ImageUtils.REQUEST_CODE_CAMERA -> {//相机返回了
                val cameraPath = cameraImagePath;
                // A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled capture answers
                // "1" just like a missing camera path.
                if (cameraPath == null || resultCode == 0) {
                    answerCameraFailure(activity, requestCode, resultCode)
                    return
                }
                if (crop == null || crop == "0") {
                    cropImagePath = ImageUtils.picker.processImage(cameraPath, activity!!)
                    return
                }
                // Answers with the camera file path itself and skips the crop step.
                answerCameraImage(activity, cameraPath)
            }
            ImageUtils.REQUEST_CODE_CROP -> {//裁剪返回了
                val path = cropImagePath
                // Success needs both a non-empty stored path and a result other than
                // RESULT_CANCELED; for example, path "/x/a.jpg" with RESULT_OK (-1) answers "0"
                // with ["/x/a.jpg"].
                val answer = if (!EmptyUtils.isEmpty(path) && resultCode != 0) {
                    val result = JSONArray()
                    result.put(path)
                    ResultBuilder.build("0", "callback", result)
                } else {
                    // This branch also answers code "0", but with an empty array, so callers tell
                    // a failed or cancelled crop by the empty list.
                    val fail = ResultBuilder.build("0", "resultCode = $resultCode,$requestCode,p=$path", JSONArray())
                    KLog.info("OpenImagePicker", fail.toString())
                    fail
                }
                resultCB?.onResult(answer)
                resultCB = null
                cropImagePath = null
            }
        }
    }

    private fun answerCameraImage(activity: Activity?, path: String?) {
        val result = JSONArray()
        result.put(path)
        val answer = ResultBuilder.build("0", "callback", result)
        resultCB?.onResult(answer)
        resultCB = null
        cameraImagePath = null
    }

    private fun answerCameraFailure(activity: Activity?, requestCode: Int, resultCode: Int) {
        val result = JSONArray()
        val answer = ResultBuilder.build("1", "resultCode = $resultCode,$requestCode,c=$cameraImagePath", result)
        KLog.info("OpenImagePicker", answer.toString())
        resultCB?.onResult(answer)
        resultCB = null
        cameraImagePath = null
    }

    /**
     * Rejects a missing activity, intent or URI, or a cancelled result, by answering "1" with an
     * empty array and clearing the callback. Callers only need to return when this gives false.
     */
    private fun checkParams(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (activity == null || data == null || data.data == null || resultCode == 0) {
            val result = JSONArray()
            val answer = ResultBuilder.build("1", "resultCode = $resultCode,$requestCode,$data,${data?.data},$activity", result)
            KLog.info("OpenImagePicker", answer.toString())
            resultCB?.onResult(answer)
            resultCB = null
            return false
        } else {
            return true
        }
    }

    /**
     * data.data was checked as non-null by checkParams before this is called, so the !! holds on
     * that path.
     */
    private fun handleResult(activity: Activity, data: Intent) {
        val result = JSONArray()
        result.put(PathUtils.resolver.getPath(activity, data.data!!))
        val answer = ResultBuilder.build("0", "callback", result);
        resultCB?.onResult(answer)
        resultCB = null
    }
}
