/*
 * A list row holding a title and the items it pages.
 */
package com.yy.yinfu.home.template.viewPagerCell

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A list row whose items are paged, a few to a page.
 */
class ViewPagerCell(val title: String?, val items: List<MultiItemEntity>?) : MultiItemEntity {
    override fun getItemType(): Int = Companion.itemType

    companion object {
        /**
         * Must differ from the other row types, e.g. 6 for CardCell.
         */
        const val itemType = 7
    }
}
