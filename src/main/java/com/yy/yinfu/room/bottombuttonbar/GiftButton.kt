/*
 * Lays out a FlowerIcon above a count text, shows the flower service's count at creation and adds
 * itself at the bar's bottom right. Later counts and timer ticks come in from outside through
 * updateFlowerNumber and needShowJoinChannelTip. A tap reads the MV's singer at that moment and
 * sends a flower only when a singer is set.
 */
package com.yy.yinfu.room.bottombuttonbar

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.yy.yinfu.room.api.gift.IFlowerService
import com.yy.yinfu.room.ktvservice.RoomMvCenter
import tv.athena.core.service.ServiceManager
import tv.athena.util.common.DimensUtils

/**
 * The bottom bar's flower button: the flower icon, whose arc shows the time to the next flower,
 * with the user's flower count; a tap sends the singer a flower. It puts itself into the bar.
 */
internal class GiftButton(context: Context, bar: ViewGroup) : LinearLayout(context), BottomButtonBarBehavior {
    private val icon = FlowerIcon(context)
    private val count = TextView(context)

    init {
        orientation = VERTICAL
        addView(icon)
        addView(count)
        // With no flower service, the count starts at 0.
        updateFlowerNumber(ServiceManager.getService(IFlowerService::class.java)?.flowerCount() ?: 0)
        setOnClickListener {
            val singer = RoomMvCenter.INSTANCE.getMvPlayingInfo().singerUid
            if (singer != 0L) {
                ServiceManager.getService(IFlowerService::class.java)?.sendFlowerToCurrentChannel(singer)
            }
        }
        // The rules and margins only take effect when bar is a RelativeLayout; the 56dp right
        // margin places the button further left than the 12dp of ShareButton's params.
        bar.addView(this, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            bottomMargin = DimensUtils.dpToPx(12f)
            rightMargin = DimensUtils.dpToPx(56f)
        })
    }

    fun updateFlowerNumber(number: Int) {
        count.text = number.toString()
    }

    /** A tick of the flower timer: data is the ticks counted of the 60 that bring a flower. */
    fun needShowJoinChannelTip(data: Any?) {
        // Anything other than an Int, null included, shows as progress 0.
        icon.setFlowerProgress(data as? Int ?: 0)
    }

    /** The bar goes away: no tip stays over it. */
    fun closeTip() {
    }
}
