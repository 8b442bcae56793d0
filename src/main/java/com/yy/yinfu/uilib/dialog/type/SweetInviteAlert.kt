/*
 * An invite dialog with an avatar, title, content and two buttons, set up through chained setters
 * that onViewCreated reads once into the views. When the view is created, a confirm countdown
 * starts that relabels the confirm button every second and closes the dialog at the end unless
 * confirm was tapped. Tapping confirm runs the confirm callback, swaps the button row for a
 * countdown row and starts a second countdown, whose end runs the finish callback and closes the
 * dialog. Both countdown subscriptions are held in one CompositeDisposable, which is cleared on
 * dismiss.
 */
package com.yy.yinfu.uilib.dialog.type

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.yy.yinfu.arch.imageloader.PicLoader
import com.yy.yinfu.uilib.R
import com.yy.yinfu.uilib.dialog.BaseRxDialog
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.dialog_sweet_invite.*
import java.util.concurrent.TimeUnit

class SweetInviteAlert : BaseRxDialog() {

    /**
     * Holds both countdown subscriptions; onDismiss clears it so that later ticks do not reach
     * views that are gone.
     */
    var compositeDisposable: CompositeDisposable = CompositeDisposable()
    var headerUrl: String = ""
    var titleText: String = ""
    var contentText: String = ""

    var cancelText: String = ""
    var confirmText: String = ""

    var confirmBlock: (() -> Unit)? = null
    var cancelBlock: (() -> Unit)? = null
    var countDownBlock: (() -> Unit)? = null

    var confirmCountDown: Long = 0
    var countDownTime: Long = 0

    var countDownText: String = ""
    var countDownContentText: String = ""

    override fun getLayoutId(): Int = R.layout.dialog_sweet_invite

    /**
     * Set only by the confirm click and read when the confirm countdown completes, so tapping
     * confirm keeps that countdown from closing the dialog.
     */
    var isClickConfirm = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_title.text = titleText
        tv_content.text = contentText
        tv_cancel.text = cancelText
        tv_ok.text = confirmText

        // The confirm countdown keeps running after this tap and still rewrites the hidden tv_ok
        // label; only its dismiss is skipped.
        tv_ok.setOnClickListener {
            isClickConfirm = true
            confirmBlock?.invoke()
            ly_ok_cancel.visibility = View.INVISIBLE
            ly_countdown.visibility = View.VISIBLE
            // With the default countDownTime of 0, the stream emits a single 0 and completes, so
            // countDownBlock runs and the dialog closes almost at once.
            startEnterCountDown(countDownTime)
        }

        tv_cancel
            .setOnClickListener {
                cancelBlock?.invoke()
                dismissDialog()
            }

        ly_ok_cancel.visibility = View.VISIBLE
        ly_countdown.visibility = View.INVISIBLE

        PicLoader
            .with(context).load(headerUrl)
            .circleCrop()
            .into(iv_head)

        // With the default confirmCountDown of 0, one value is emitted and the stream completes at
        // once, so the dialog closes immediately unless setConfirmCountDown was called.
        startConfirmCountDown(confirmCountDown)
    }

    /**
     * 确认按钮上的倒计时
     * 倒计时结束时若仍未点击确认则关闭弹窗
     *
     * @param countDown 倒计时时长
     */
    private fun startConfirmCountDown(countDown: Long) {
        // For countDown 3, interval emits 0, 1, 2, 3 (the first at once, then one per second), and
        // map turns these into 3, 2, 1, 0, so the label counts down to (0) and completion comes
        // about 3 seconds after start; the error handler is empty, so an error neither updates the
        // label nor closes the dialog.
        compositeDisposable.add(
            Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take(countDown + 1)
                .map { countDown - it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    tv_ok.text = "$confirmText（$it）"
                }, {}, {
                    // The dialog closes here only if confirm was never tapped; after a tap,
                    // closing is left to the enter countdown.
                    if (!isClickConfirm) {
                        dismissDialog()
                    }
                })
        )
    }

    /**
     * 点击了确认按钮后操作
     *
     * @param countDown 倒计时秒数
     */
    private fun startEnterCountDown(countDown: Long) {
        // Once confirm is tapped, the content text turns grey and shows the countdown message in
        // place of the invite text.
        tv_content.setTextColor(Color.parseColor("#B4B4B4"))
        tv_content.text = countDownContentText

        compositeDisposable.add(
            Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take(countDown + 1)
                .map { countDown - it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    tv_countdown.text = "$countDownText（$it）"
                }, {}, {
                    // 倒计时结束
                    countDownBlock?.invoke()
                    dismissDialog()
                })
        )
    }

    /**
     * Clearing the disposable stops any countdown still running, so a dialog closed through cancel
     * or the confirm timeout never fires countDownBlock later.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        compositeDisposable.clear()
    }


    /**
     * Each setter returns this for chaining and must be called before the view is created, because
     * the values are copied into the views only in onViewCreated.
     */
    fun setHeader(headerUrl: String): SweetInviteAlert {
        this.headerUrl = headerUrl
        return this
    }

    fun setTitle(title: String): SweetInviteAlert {
        titleText = title
        return this
    }

    fun setContent(content: String): SweetInviteAlert {
        contentText = content
        return this
    }

    fun setCancel(cancel: String): SweetInviteAlert {
        cancelText = cancel
        return this
    }

    fun setConfirm(confirm: String): SweetInviteAlert {
        confirmText = confirm
        return this
    }

    fun setConfirmListener(confirmBlock: (() -> Unit)?): SweetInviteAlert {
        this.confirmBlock = confirmBlock
        return this
    }

    /**
     * 设置确认按钮上的倒计时时间，结束时未点击确认则关闭弹窗
     *
     * @param confirmCountDown 确认倒计时的时长，秒为单位
     */
    fun setConfirmCountDown(confirmCountDown: Long): SweetInviteAlert {
        this.confirmCountDown = confirmCountDown
        return this
    }

    fun setCancelListener(cancelBlock: (() -> Unit)?): SweetInviteAlert {
        this.cancelBlock = cancelBlock
        return this
    }

    /**
     * 设置确认后阻住交互的持续时间
     *
     * @param countDownTime 点击确认后的倒计时秒数
     */
    fun setCountDownTime(countDownTime: Long): SweetInviteAlert {
        this.countDownTime = countDownTime
        return this
    }

    fun setCountDownText(countDownText: String): SweetInviteAlert {
        this.countDownText = countDownText
        return this
    }

    fun setCountDownContent(countDownContentText: String): SweetInviteAlert {
        this.countDownContentText = countDownContentText
        return this
    }

    fun setCountDownFinishListener(countDownBlock: (() -> Unit)?): SweetInviteAlert {
        this.countDownBlock = countDownBlock
        return this
    }

}
