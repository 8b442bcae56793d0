/*
 * Binds song-friend records with the shared bindUserRow, so their name, follow label and click
 * targets match the friends tab.
 */
package com.yy.yinfu.home.find.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.home.R
import com.yy.yinfu.home.find.bean.MySongFriendEntity

/**
 * The users the user follows.
 */
class MySongFriendAdapter(context: Context, data: ArrayList<MultiItemEntity>) :
    BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(R.layout.item_user, data) {

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Items of any other type are not bound, so a recycled row keeps whatever it last showed.
        if (item is MySongFriendEntity.RecordsBean) bindUserRow(helper, item.nickname, item.followed)
    }
}
