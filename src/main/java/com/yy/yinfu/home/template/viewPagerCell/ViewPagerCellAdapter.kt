/*
 * Shows a cell as a paged ViewPager. convert splits the cell's items into pages of itemsPerPage,
 * builds one ViewPagerItemFragment per page, hands them to a ViewPagerAdapter and draws one dot
 * per page in the indicator row. The fields keep the pages, the page count and the selected page
 * between calls. onPageSelected moves the highlighted dot, and notifyPagerItemChanged finds the
 * page that holds an item and redraws that row. convert must run first, because it fills fragments
 * and sets indicationRootView.
 */
package com.yy.yinfu.home.template.viewPagerCell

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.home.R
import com.yy.yinfu.home.template.BaseCellAdapter
import tv.athena.util.common.DimensUtils
import tv.athena.util.StringUtils

class ViewPagerCellAdapter(context: Context) : BaseCellAdapter(context),
    ViewPager.OnPageChangeListener {

    //vp总页数
    private var pageCount = 0

    //最后一页items的数量
    private var lastPageCount = 0

    //vp适配器
    private var pagerAdapter: ViewPagerAdapter? = null

    //vp每一个页面item点击事件
    private var pagerItemClickListener: ((View, Int, Int) -> Unit)? = null

    //当前position
    private var currentPosition = 0

    //指示器（点）
    private var indicationOnDrawable: Drawable? = null
    private var indicationOffDrawable: Drawable? = null

    //每页显示的items个数
    private var itemsPerPage = 4

    //每个vp页面fragment集合
    private val fragments = mutableListOf<Fragment>()

    //vp容器指示器
    lateinit var indicationRootView: LinearLayout

    /**
     * The listener gets the clicked view, the cell's adapter position and the item's index in the
     * cell's full list. Only fragments built by a later convert receive it.
     */
    fun setPagerItemClickListener(listener: ((View, Int, Int) -> Unit)?) {
        this.pagerItemClickListener = listener
    }

    fun getItemType(): Int {
        return ViewPagerCell.itemType
    }

    fun getLayoutId(): Int {
        return R.layout.adapter_viewpager_item
    }

    /**
     * Every bind rebuilds all pages and dots from scratch, so fragments is cleared first to drop
     * pages from the previously bound cell.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val viewPagerCell = item as ViewPagerCell
        val vpItem = helper.getView<ViewPager>(R.id.vp_item_adapter)

        if (!StringUtils.isEmpty(viewPagerCell.title)) {
            helper.getView<TextView>(R.id.tv_indication_title).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_indication_title).text = (viewPagerCell.title)
        } else {
            helper.getView<TextView>(R.id.tv_indication_title).visibility = View.GONE
        }

        //生成fragment
        fragments.clear()

        val cellItems = viewPagerCell.items
        // When items is null, pageCount and lastPageCount keep their values from the previous
        // bind, and the loop below adds no fragment because every sublist comes out null.
        if (cellItems != null) {
            //最后一页items个数 = itemCount % itemsPerPage
            lastPageCount = cellItems.size % itemsPerPage

            //页面总数 = itemCount / itemsPerPage，有余数时再 + 1
            pageCount = if (lastPageCount == 0) {
                // Example: 10 items at 4 per page give lastPageCount 2 and pageCount 3, while 8
                // items give lastPageCount 0 and pageCount 2.
                viewPagerCell.items?.size?.div(itemsPerPage)!!
            } else {
                viewPagerCell.items?.size?.div(itemsPerPage)!! + 1
            }
        }

        // Page x starts at x * itemsPerPage. With 10 items, page 2 covers indices 8 until 10.
        for (x in 0..(pageCount - 1)) {
            //防止最后一页items个数不足 itemsPerPage 时报错
            val viewPagerItemList = if (x == pageCount - 1 && lastPageCount != 0) {
                viewPagerCell.items?.subList(x * itemsPerPage, x * itemsPerPage + lastPageCount)
            } else {
                viewPagerCell.items?.subList(x * itemsPerPage, x * itemsPerPage + itemsPerPage)
            }

            // The slice is copied into an ArrayList because the fragment setter takes that type,
            // and a subList is only a view over the cell's list.
            val pagerCellList = viewPagerItemList?.let { items-> ArrayList<MultiItemEntity>(items) }
            if (pagerCellList != null) {
                val fragment = ViewPagerItemFragment()
                // The cell's adapter position and the page index let the fragment's click callback
                // report which cell was clicked and the item's cell-wide index.
                fragment.setCurrentAdapterPosition(helper.adapterPosition)
                fragment.setPagerIndex(x)
                fragment.setPageSize(itemsPerPage)
                fragment.setPagerCellList(pagerCellList)
                fragment.setPagerItemClickListener(pagerItemClickListener)

                fragments.add(fragment)
            }
        }

        // The context must be an AppCompatActivity, or this cast throws.
        val supportFragmentManager = (getContext() as AppCompatActivity).supportFragmentManager
        // The pager adapter gets its own copy of the list, so clearing fragments on the next bind
        // leaves the list it holds unchanged.
        pagerAdapter = ViewPagerAdapter(supportFragmentManager, ArrayList(fragments))
        vpItem.adapter = pagerAdapter
        vpItem.offscreenPageLimit = pageCount //保存所有的页面，切换vp页面后不销毁页面内容

        // The pager reopens on the last selected page without animation.
        vpItem.setCurrentItem(currentPosition, false)
        vpItem.addOnPageChangeListener(this) //监听vp页面变化

        indicationOnDrawable = getContext().resources.getDrawable(R.drawable.adapter_indication_selected)
        indicationOffDrawable = getContext().resources.getDrawable(R.drawable.adapter_indication_unselected)

        //指示器容器
        indicationRootView = helper.getView<LinearLayout>(R.id.vp_item_indication)
        //每一次调用convert先清空指示器容器中所有元素
        indicationRootView.removeAllViews()
        indicationRootView.gravity = Gravity.CENTER
        // Each dot is a 4dp square with a 2dp margin on each side. Only the dot at currentPosition
        // gets the selected drawable.
        for (indication in 0 until pageCount) {
            val indicationView = IndicationView(getContext())

            val indicationWidth = DimensUtils.dpToPx(4.0f)
            val indicationHeight = DimensUtils.dpToPx(4.0f)
            val params = LinearLayout.LayoutParams(indicationWidth, indicationHeight).apply {
                rightMargin = DimensUtils.dpToPx(2.0f)
                leftMargin = rightMargin
            }
            indicationView.layoutParams = params

            if (indication == currentPosition) {
                indicationView.drawable = indicationOnDrawable
            } else {
                indicationView.drawable = indicationOffDrawable
            }
            indicationRootView.addView(indicationView)
        }
    }

    // called when the scroll state changes
    override fun onPageScrollStateChanged(state: Int) {
    }

    // called while a page is being scrolled
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // called when a new page becomes selected
    override fun onPageSelected(position: Int) {
        indicationSelect(position, pageCount)
    }

    // 切换选中的指示器
    private fun indicationSelect(position: Int, pageCount: Int) {
        // The old dot is reset before currentPosition moves. If the child is missing or of another
        // type, as? yields null and the drawable change is skipped.
        var indicationView = indicationRootView.getChildAt(currentPosition) as? IndicationView
        indicationView?.drawable = indicationOffDrawable
        // The modulo keeps the index inside the dot count. For example, position 4 with 3 pages
        // gives 1.
        currentPosition = position % pageCount
        indicationView = indicationRootView.getChildAt(currentPosition) as? IndicationView
        indicationView?.drawable = indicationOnDrawable
    }

    // 更新 viewpager 内的 item
    fun notifyPagerItemChanged(position: Int) {
        // position is the index in the cell's full item list. With 4 per page, position 9 maps to
        // page 2 and row 1 on that page. A cell not drawn yet has no pages to redraw.
        val pageIndex: Int = position / itemsPerPage // 获取 item 位于viewpager 的 position
        // getOrNull gives null for a page index past the list, so the whole call then does
        // nothing.
        val fragment = fragments.getOrNull(pageIndex)
        if (fragment is ViewPagerItemFragment) {
            // The row offset goes to the fragment's own list adapter, which holds only this page's
            // items.
            fragment.notifyPagerItemChanged(position - ( pageIndex * itemsPerPage ))
            pagerAdapter?.notifyDataSetChanged()
        }

    }

}
