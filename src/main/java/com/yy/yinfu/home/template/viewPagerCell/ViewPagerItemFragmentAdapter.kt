/*
 * Binds one page's recommended users into user rows through bindUserRow, the same row the search
 * list uses.
 */
package com.yy.yinfu.home.template.viewPagerCell

import android.support.v4.app.FragmentActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.home.R
import com.yy.yinfu.home.find.adapter.bindUserRow
import com.yy.yinfu.home.find.bean.FindEntity

/**
 * The user rows of one page of a paged row.
 */
class ViewPagerItemFragmentAdapter(activity: FragmentActivity, data: ArrayList<MultiItemEntity>) :
    BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(R.layout.item_user, data) {

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Other item types are left unbound, and followed is passed as it stands.
        if (item is FindEntity.RecomusersBean) bindUserRow(helper, item.nickname, item.followed)
    }
}
