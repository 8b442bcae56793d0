/*
 * A list row holding a title and its cards.
 */
package com.yy.yinfu.home.template.card

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A list row of cards side by side.
 */
class CardCell(val title: String?, val cardItems: List<MultiItemEntity>?) : MultiItemEntity {
    override fun getItemType(): Int = Companion.itemType

    companion object {
        /**
         * Must differ from the other row types, e.g. 7 for ViewPagerCell.
         */
        const val itemType = 6
    }
}
