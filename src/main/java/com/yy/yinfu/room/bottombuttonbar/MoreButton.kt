/*
 * An image button that opens a popup menu with a room-settings entry and a feedback entry. The
 * popup content is inflated once in init. Each click first shows or hides the settings entry and
 * its divider depending on room ownership, then toggles the popup, which is created on first use.
 * Choosing either entry dismisses the popup before navigating.
 */
package com.yy.yinfu.room.bottombuttonbar

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.IRoomNavigatorService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import tv.athena.core.service.ServiceManager
import tv.athena.util.common.DimensUtils

internal class MoreButton(context: Context) : ImageView(context), BottomButtonBarBehavior {
    private var popupWindow: PopupWindow? = null

    private var marginBottom: Int = DimensUtils.dpToPx(12f)
    private var marginRight: Int = DimensUtils.dpToPx(100f)

    private var popupMarginBottom: Int = DimensUtils.dpToPx(68f)
    private var popupMarginRight: Int = DimensUtils.dpToPx(44f)

    /**
     * Holds the raw system-service result and is cast to LayoutInflater when the content is
     * inflated.
     */
    private val inflater: Any?
    private var contentView: View? = null
    private var settingBtn: TextView? = null
    private var suggestBtn: TextView? = null
    private var moreLine: View? = null

    init {
        setImageDrawable(context.resources.getDrawable(R.drawable.more_button_bottom))
        setOnClickListener {
            updateMoreView()
            showPopupWindow()
        }

        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        contentView = (inflater as LayoutInflater).inflate(R.layout.layout_more_popupwindow, null)
        // These casts throw if the layout lacks the ids, because a null from findViewById cannot
        // be cast to a non-null type.
        settingBtn = contentView?.findViewById(R.id.setting_btn) as TextView
        suggestBtn = contentView?.findViewById(R.id.suggest_btn) as TextView
        moreLine = contentView?.findViewById(R.id.more_line) as View
        settingBtn?.setOnClickListener {
            popupWindow?.dismiss()
            context?.let {
                ServiceManager.instance.getService(IRoomNavigatorService::class.java)?.toRoomSetting(context)
            }
        }


        suggestBtn?.setOnClickListener {
            popupWindow?.dismiss()
            // Opens the feedback screen through ARouter with a fixed type string as an extra.
            ARouter.getInstance().build("/Common/FeedbackActivity")
                    .withString("type", "歌房问题")
                    .navigation()
        }
    }

    fun bottomLayoutParams(): RelativeLayout.LayoutParams {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.bottomMargin = marginBottom
        params.rightMargin = marginRight
        return params
    }


    /**
     * Builds the popup on the first call with a background drawable, focus and outside touch
     * enabled. After that, a click while it is showing dismisses it instead of showing it again.
     */
    private fun showPopupWindow() {
        if (popupWindow == null) {
            popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow?.setBackgroundDrawable(ColorDrawable())
            popupWindow?.isFocusable = true
            popupWindow?.isOutsideTouchable = true
        }
        val isShow = popupWindow?.isShowing ?: false

        var extraOffset = 0
        // The context must be a FragmentActivity, or this cast throws. extraOffset stays 0 unless
        // the activity has a navigation bar.
        if (ImmersionBar.hasNavigationBar(context as FragmentActivity)) {
            extraOffset = ImmersionBar.getNavigationBarHeight(context as FragmentActivity)
        }
        if (isShow) {
            popupWindow?.dismiss()
        } else {
            // With RIGHT|BOTTOM gravity, the x offset (popupMarginBottom, 68dp) counts from the
            // right edge and the y offset from the bottom. For example, a 48px navigation bar adds
            // 48px to the 44dp y offset. The cast of parent throws unless the button sits in a
            // ViewGroup.
            popupWindow?.showAtLocation(parent as ViewGroup, Gravity.RIGHT or Gravity.BOTTOM, popupMarginBottom, popupMarginRight + extraOffset)
        }
    }


    /**
     * 歌房设置只有歌房主能看到
     */
    private fun updateMoreView() {
        val myUid = ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        val ownerUid = ServiceManager.instance.getService(IRoomApiService::class.java)?.roomOwner ?: 0L

        // A missing room service gives ownerUid 0, which hides the settings entry even when myUid
        // is also 0.
        if (ownerUid != 0L && ownerUid == myUid) {
            settingBtn?.visibility = View.VISIBLE
            moreLine?.visibility = View.VISIBLE
        } else {
            settingBtn?.visibility = View.GONE
            moreLine?.visibility = View.GONE
        }
    }


}
