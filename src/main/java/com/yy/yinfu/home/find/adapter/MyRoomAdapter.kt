/*
 * Binds followed rooms into the user-row layout: the room title goes in the name field and an
 * unfollow label on the right button. Clicks on the row and on the button both go to the child
 * click listener.
 */
package com.yy.yinfu.home.find.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.home.R
import com.yy.yinfu.home.find.bean.FindEntity

/**
 * The rooms the user follows, each with an unfollow button.
 */
class MyRoomAdapter(data: ArrayList<MultiItemEntity>) :
    BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(R.layout.item_user, data) {

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Items of any other type are left unbound.
        if (item is FindEntity.FollowedroomsBean) {
            helper.setText(R.id.tv_name, item.title).setText(R.id.tv_right_btn, "取消关注")
                .addOnClickListener(R.id.root_view, R.id.tv_right_btn)
        }
    }
}
