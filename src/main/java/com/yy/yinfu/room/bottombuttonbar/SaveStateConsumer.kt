/*
 * Logs a boolean save result and shows one toast for true and another for false; accept casts each
 * item to Boolean, so other types throw.
 */
package com.yy.yinfu.room.bottombuttonbar

import tv.athena.util.toast.ToastUtil
import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal class SaveStateConsumer<T> : Consumer<T> {
    override fun accept(t: T) {
        onSaveResult(t as Boolean)
    }

    fun onSaveResult(b: Boolean) {
        KLog.info("BottomButtonBarController", "saveBtn state $b")
        if (b) {
            ToastUtil.show("保存成功")
        } else {
            ToastUtil.show("保存失败")
        }
    }

    companion object {
        val instance = SaveStateConsumer<Any>()
    }
}
