/*
 * Binds search results into user rows through the shared bindUserRow, so they look the same as the
 * find list's rows.
 */
package com.yy.yinfu.home.search.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.home.find.adapter.bindUserRow
import com.yy.yinfu.home.R
import com.yy.yinfu.home.search.bean.SearchResponse

/**
 * The users a search found.
 */
class SearchAdapter(context: Context, data: ArrayList<MultiItemEntity>) :
    BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(R.layout.item_user, data) {

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Items of other types are left unbound. followStatus goes in as its decimal text, e.g.
        // "1".
        if (item is SearchResponse.UserItem) bindUserRow(helper, item.nickname, item.followStatus.toString())
    }
}
