/*
 * Renders the friends tab's mixed list by item type. The assistant row and the paged user row are
 * delegated to helper adapters, room cards are built here as one TextView per room, and the three
 * user bean types share bindUserRow. Every type must be registered with its layout in init, or the
 * multi-item adapter has no layout for it.
 */
package com.yy.yinfu.home.find.adapter

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.home.R
import com.yy.yinfu.home.assistant.model.ListCellAssistant
import com.yy.yinfu.home.assistant.view.ListAssistantAdapter
import com.yy.yinfu.home.find.bean.FindEntity
import com.yy.yinfu.home.find.bean.RecommendTeacherEntity
import com.yy.yinfu.home.template.card.CardCell
import com.yy.yinfu.home.template.viewPagerCell.ViewPagerCell
import com.yy.yinfu.home.template.viewPagerCell.ViewPagerCellAdapter

/**
 * The friends tab: the assistant's message, user rows, a row of room cards and a paged row of
 * users. Card and paged-row clicks report the row's position and the item's index in the row.
 */
class FindAdapter(activity: FragmentActivity, data: ArrayList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    private val assistantAdapter = ListAssistantAdapter(activity)
    private val viewPagerCellAdapter = ViewPagerCellAdapter(activity)
    /**
     * Read when a card is tapped, not when it is bound, so a listener set later still applies to
     * cards already on screen.
     */
    private var cardItemClick: ((View, Int, Int) -> Unit)? = null

    init {
        addItemType(FindEntity.TYPE_USER, R.layout.item_user)
        addItemType(assistantAdapter.itemType, assistantAdapter.layoutId)
        addItemType(CardCell.itemType, R.layout.adapter_card_item)
        addItemType(viewPagerCellAdapter.getItemType(), viewPagerCellAdapter.getLayoutId())
    }

    /**
     * The paged row keeps its own listener; this only passes the listener on to it.
     */
    fun setOnPageItemClick(listener: (View, Int, Int) -> Unit) = viewPagerCellAdapter.setPagerItemClickListener(listener)

    fun setOnCardItemClick(listener: (View, Int, Int) -> Unit) {
        cardItemClick = listener
    }

    /** Redraws the item at index position of the paged row. */
    fun notifyPagerItemChanged(position: Int) = viewPagerCellAdapter.notifyPagerItemChanged(position)

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (item) {
            is ListCellAssistant -> assistantAdapter.convert(helper, item)
            is ViewPagerCell -> viewPagerCellAdapter.convert(helper, item)
            is CardCell -> {
                helper.setText(R.id.tv_card_title, item.title)
                val cards = helper.getView<LinearLayout>(R.id.ly_cards)
                // Rows are recycled, so the previous row's cards are removed before this row's
                // rooms are added.
                cards.removeAllViews()
                item.cardItems?.forEachIndexed { index, room ->
                    cards.addView(TextView(cards.context).apply {
                        // Every card shares the id root_view; cards are told apart only by the
                        // index passed to the listener.
                        id = R.id.root_view
                        // An entry that is not a followed room shows no title.
                        text = (room as? FindEntity.FollowedroomsBean)?.title
                        setPadding(24, 24, 24, 24)
                        // adapterPosition is read at click time, so it stays current even if rows
                        // moved after binding; for example, the third card in row 4 reports row 4
                        // and index 2.
                        setOnClickListener { cardItemClick?.invoke(it, helper.adapterPosition, index) }
                    })
                }
            }
            is FindEntity.FollowedusersBean -> bindUserRow(helper, item.nickname, item.followed)
            is FindEntity.RecomteachersBean -> bindUserRow(helper, item.nickname, item.followed)
            is RecommendTeacherEntity.RecordsBean -> bindUserRow(helper, item.nickname, item.followed)
        }
    }
}
