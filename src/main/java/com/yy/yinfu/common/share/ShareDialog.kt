/*
 * Shows a full-width share panel anchored at the bottom of the screen with four share targets.
 * Callers call setData before the panel is shown, because the five values are kept only in fields
 * and are read when a target is tapped. The dialog window is styled in onCreateDialog and sized in
 * onStart. The target listeners are wired in onCreateView through initView. A tap hands the values
 * and the chosen ShareApp to the registered IShareService and then closes the panel.
 */
package com.yy.yinfu.common.share

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import com.yy.yinfu.common.R
import com.yy.yinfu.common.api.share.IShareService
import com.yy.yinfu.common.api.share.ShareApp
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.common.DimensUtils

/**
 * Bottom-anchored share panel. The values stored by setData are passed unchanged to
 * IShareService.share when a target is tapped.
 */
class ShareDialog : DialogFragment() {

    private val TAG = "ShareDialog"
    private var root: View? = null
    private var description: String? = null
    private var title: String? = null
    private var url: String? = null
    private var imageUrl: String? = null
    private var successToast: String? = null


    /**
     * Styles the window that the base class creates: a touch outside dismisses the dialog, there
     * is no title bar, and the window gets a fullscreen flag, the DialogAnimation style and bottom
     * gravity. If the base class returns null, that null is returned without changes.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        KLog.i(TAG, "[xyz][分享]onCreateDialog")
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            if (dialog.window != null) {
                // semi-transparent grey background behind the panel
                dialog.window!!.setBackgroundDrawable(ColorDrawable(0x66666666))
                dialog.window!!.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                dialog.getWindow()!!.setWindowAnimations(R.style.DialogAnimation)
                dialog.window!!.setGravity(Gravity.BOTTOM)
            }
        }
        return dialog
    }


    /**
     * Sets the size here, after the dialog's window exists: full screen width and a fixed height
     * of 160dp. The value is converted to pixels, so the panel keeps the same physical height on
     * screens of any density.
     */
    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            if (dialog.window != null) {
                dialog.window!!
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DimensUtils.dpToPx(160f))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated without being attached to the container. It is kept in root so
        // that initView can find the target rows inside it.
        root = inflater.inflate(R.layout.dialog_share, container, false)
        initView()
        return root
    }

    /**
     * Only stores the values. Any of them may be null, and a null is passed on unchanged to the
     * share service.
     */
    fun setData(
        title: String?,
        description: String?,
        url: String?,
        imageUrl: String?,
        successToast: String?
    ) {
        this.title = title
        this.description = description
        this.url = url
        this.imageUrl = imageUrl
        this.successToast = successToast
    }

    /**
     * If no IShareService is registered, the share call is skipped, but the dialog is still
     * dismissed.
     */
    private fun share(type: ShareApp) {
        ServiceManager.getService(IShareService::class.java)?.share(
            type, title, description, url, imageUrl, successToast
        )
        dialog.dismiss()
    }

    /**
     * Each row id maps to exactly one ShareApp. If the layout lacks an id, that row simply gets no
     * click listener.
     */
    private fun initView() {
        root?.findViewById<LinearLayout>(R.id.ll_share_wechat)
            ?.setOnClickListener {
                share(ShareApp.WECHAT_FRIENDS)
            }
        root?.findViewById<LinearLayout>(R.id.ll_share_wechat_moments)
            ?.setOnClickListener {
                share(ShareApp.WECHAT_MOMENTS)
            }
        root?.findViewById<LinearLayout>(R.id.ll_share_qq)
            ?.setOnClickListener {
                share(ShareApp.QQ)
            }
        root?.findViewById<LinearLayout>(R.id.ll_share_qq_zone)
            ?.setOnClickListener {
                share(ShareApp.QZONE)
            }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
