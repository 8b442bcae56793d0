/*
 * Builds a one-button alert whose button text counts down once a second; the timer lives in
 * compositeDisposable and is cleared with the view, so whichever comes first, a tap or the end of
 * the count, closes the alert and cuts off the other path.
 */
package com.yy.yinfu.uilib.dialog.type

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yy.yinfu.arch.imageloader.PicLoader
import com.yy.yinfu.uilib.R
import com.yy.yinfu.uilib.dialog.BaseRxDialog
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * A user's avatar, name and a line, with one button that counts down: a tap runs the confirm
 * listener, the end of the count the finish listener; both close the alert.
 */
class SweetEnterAlert : BaseRxDialog() {
    private val compositeDisposable = CompositeDisposable()
    private var headerUrl = ""
    private var titleText = ""
    private var contentText = ""
    private var countDownTime = 0L
    private var countDownText = ""
    private var confirmBlock: (() -> Unit)? = null
    private var countDownBlock: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_sweet_alert

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = titleText
        view.findViewById<TextView>(R.id.tv_content).text = contentText
        // With cancel hidden, the countdown is the only way out besides the button.
        view.findViewById<View>(R.id.tv_cancel).visibility = View.GONE
        val head = view.findViewById<ImageView>(R.id.iv_head)
        head.visibility = View.VISIBLE
        // Loads headerUrl circle-cropped into the avatar using the dialog's context.
        PicLoader.with(context).load(headerUrl).circleCrop().into(head)
        val ok = view.findViewById<TextView>(R.id.tv_ok)
        ok.setOnClickListener { confirmBlock?.invoke(); dismissDialog() }
        // The interval ticks at once and then each second; take(n + 1) with countDownTime - it
        // yields n down to 0, so for 3 the button reads text（3）, （2）, （1）, （0） at 0 to 3 s, then
        // completion runs the finish listener and dismisses; with 0 it completes at once.
        compositeDisposable.add(Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(countDownTime + 1)
            .map { countDownTime - it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ok.text = "$countDownText（$it）" }, {}, {
                countDownBlock?.invoke()
                dismissDialog()
            }))
    }

    /**
     * Clearing here stops the timer so no tick reaches a destroyed view; clear, unlike dispose,
     * leaves the container usable if the view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
    }

    fun setHeader(headerUrl: String) = apply { this.headerUrl = headerUrl }

    fun setTitle(title: String) = apply { titleText = title }

    fun setContent(content: String) = apply { contentText = content }

    fun setCountDownTime(countDownTime: Long) = apply { this.countDownTime = countDownTime }

    fun setCountDownText(countDownText: String) = apply { this.countDownText = countDownText }

    fun setConfirmListener(confirmBlock: (() -> Unit)?) = apply { this.confirmBlock = confirmBlock }

    fun setCountDownFinishListener(countDownBlock: (() -> Unit)?) = apply { this.countDownBlock = countDownBlock }
}
