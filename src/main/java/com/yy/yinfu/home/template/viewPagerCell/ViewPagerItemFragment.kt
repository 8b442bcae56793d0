/*
 * Shows one page of a paged cell as a vertical RecyclerView. Before the fragment is shown, the
 * creating adapter fills it through the setters with its slice of items, its page index, the page
 * size, the cell's adapter position and a click listener. onViewCreated builds a
 * ViewPagerItemFragmentAdapter from that slice. It also maps each child click back to the item's
 * index in the cell's full list.
 */
package com.yy.yinfu.home.template.viewPagerCell

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.arch.viewmodel.BaseVMFragment
import com.yy.yinfu.home.R
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager
import kotlinx.android.synthetic.main.adapter_viewpager_item_fragment.*

class ViewPagerItemFragment : BaseVMFragment<ViewPagerItemViewModel>() {

    private var pagerIndex = 0
    private var pageSize = 0
    // This stays null until setPagerCellList is called. While it is null, onViewCreated builds no
    // adapter and the page stays empty.
    private var pagerCellList: ArrayList<MultiItemEntity>? = null
    private var adapter: ViewPagerItemFragmentAdapter? = null
    private var pagerItemClickListener: ((View, Int, Int) -> Unit)? = null
    // This is the host list's adapter position, passed back unchanged to the click listener.
    private var currentAdapterPosition = 0

    fun setPagerIndex(index: Int) {
        this.pagerIndex = index
    }

    fun getPagerIndex(): Int {
        return pagerIndex
    }

    fun setPageSize(size: Int) {
        this.pageSize = size
    }

    fun getPageSize(): Int {
        return pageSize
    }

    fun setPagerCellList(cellList: ArrayList<MultiItemEntity>?) {
        this.pagerCellList = cellList
    }

    fun getPagerCellList(): ArrayList<MultiItemEntity>? {
        return pagerCellList
    }

    fun setPagerItemClickListener(listener: ((View, Int, Int) -> Unit)?) {
        this.pagerItemClickListener = listener
    }

    fun getPagerItemClickListener(): ((View, Int, Int) -> Unit)? {
        return pagerItemClickListener
    }

    fun setCurrentAdapterPosition(position: Int) {
        this.currentAdapterPosition = position
    }

    fun getCurrentAdapterPosition(): Int {
        return currentAdapterPosition
    }

    override fun obtainViewModule(): ViewPagerItemViewModel {
        return obtainViewModel(ViewPagerItemViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.adapter_viewpager_item_fragment

    // The item list must be set before this runs. The click callback reads the listener, page
    // index and page size only when a click happens, so later changes to those still take effect.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val cellList = this.pagerCellList
        if (cellList != null) {
            // No adapter is built while the fragment has no activity.
            adapter = activity?.let { ViewPagerItemFragmentAdapter(it, cellList) }
            // The callback turns a row into the cell-wide index. On page 2 with page size 4, row 1
            // reports 2 * 4 + 1 = 9.
            adapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                this.pagerItemClickListener?.invoke(
                        view, this.currentAdapterPosition, this.pagerIndex * this.pageSize + position)
            })

            rv_view_pager.layoutManager = SafeLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rv_view_pager.adapter = adapter
        }

    }
    // row is the row within this page, not the cell-wide index. This call does nothing until
    // onViewCreated has built the adapter.
    fun notifyPagerItemChanged(row: Int) {
        adapter?.notifyItemChanged(row)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
