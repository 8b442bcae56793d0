/*
 * Binds an assistant message cell into a list row, showing its message text, a formatted time when
 * the stored time parses, and a circular header image. The itemType and layoutId getters pair this
 * binder with the ListCellAssistant item type and the official list row layout.
 */
package com.yy.yinfu.home.assistant.view

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.arch.imageloader.PicLoader
import com.yy.yinfu.home.R
import com.yy.yinfu.home.assistant.model.ListCellAssistant
import com.yy.yinfu.home.template.BaseCellAdapter
import com.yy.yinfu.utils.TimeUtils
import tv.athena.util.StringUtils

class ListAssistantAdapter(context: Context) : BaseCellAdapter(context) {
    val itemType: Int
        get() = ListCellAssistant.getItemType()
    val layoutId: Int
        get() = R.layout.adapter_official_list_item

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        (item as ListCellAssistant).let {
            if (!StringUtils.isEmpty(it.msg)) {
                val msgTv = helper.getView<TextView>(R.id.official_msg_tv)
                msgTv.text = it.msg
            } else helper.getView<TextView>(R.id.official_msg_tv).text = ""
            if (!StringUtils.isEmpty(it.msgTime)) {
                // parseTime yields -1 when the time cannot be parsed
                val times = TimeUtils.parseTime(it.msgTime)
                if (times != (-1).toLong()) {
                    val timeTv = helper.getView<TextView>(R.id.official_time_tv)
                    timeTv.text = TimeUtils.formatTime(context, times)
                }
            }
            // The placeholder drawable fills the head view until the header image loads, and
            // circleCrop shows the image as a circle.
            PicLoader.with(context).load(it.headerUrl).circleCrop().placeholder(R.drawable.official_assistant)
                    .into(helper.getView(R.id.official_head_img))
        }
    }

}
