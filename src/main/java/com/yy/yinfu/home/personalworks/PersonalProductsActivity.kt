/*
 * Pages through one user's products in a ViewPager, one page view per product, with the ids held
 * in the view model. The extra's uid and index are set on the view model, and then ids are
 * fetched. The first batch to arrive puts the pager on the chosen page. On every page change, show
 * hides the old page, enters the new one and asks for more ids near the end.
 */
package com.yy.yinfu.home.personalworks

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.yy.yinfu.arch.BaseActivity
import com.yy.yinfu.home.R
import com.yy.yinfu.uilib.widget.SlideDirection
import org.json.JSONObject

/**
 * A user's sing products, one a page, from the "jsonParam" extra's uid and index (the first page
 * shown); more pages load as the last ones come near.
 */
@Route(path = "/Home/PersonalProductsActivity")
class PersonalProductsActivity : BaseActivity() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(PersonalProductsFragmentViewModel::class.java) }
    /**
     * Holds only the pages the pager has created, keyed by position. show and enter skip a
     * position that has no page yet.
     */
    private val pages = SparseArray<ProductsDetailItemView>()
    /**
     * Stays -1 until the first page is shown. The id observer positions the pager only while it is
     * still -1.
     */
    private var current = -1
    private var scrollState = ViewPager.SCROLL_STATE_IDLE
    private lateinit var pager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra, "{}" gives uid 0 and index 0, the opt defaults.
        val param = JSONObject(intent.getStringExtra("jsonParam") ?: "{}")
        viewModel.uid = param.optLong("uid")
        viewModel.index = param.optInt("index")
        setContentView(R.layout.activity_personal_products)
        pager = findViewById(R.id.products_pager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = viewModel.productIds.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                ProductsDetailItemView(this@PersonalProductsActivity).also {
                    pages.put(position, it)
                    container.addView(it)
                    // A page created after show already ran for its position gets its enter here,
                    // because show found no view for it then.
                    if (position == current) enter(it, SlideDirection.UP)
                }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                pages.remove(position)
                container.removeView(obj as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = show(position)

            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
                // Scrolling has stopped, so the current page's entry is completed here whenever
                // enter deferred it.
                if (state == ViewPager.SCROLL_STATE_IDLE) pages[current]?.completeVisible(SlideDirection.UP)
            }
        })
        viewModel.productIdsResult.observe(this, Observer {
            pager.adapter?.notifyDataSetChanged()
            if (current < 0 && viewModel.productIds.isNotEmpty()) {
                // The index is clamped to the ids held, e.g. index 15 with 10 ids opens page 9.
                val first = Math.min(viewModel.index, viewModel.productIds.size - 1)
                pager.setCurrentItem(first, false)
                show(first)
            }
        })
        viewModel.fetchProductIds()
    }

    /** The page at position starts to show, the one before leaves; near the end, more ids load. */
    private fun show(position: Int) {
        if (position == current) return
        // E.g. moving from page 3 to 4 slides UP, and to 2 slides DOWN. The first call, from -1,
        // is always UP.
        val direction = if (position > current) SlideDirection.UP else SlideDirection.DOWN
        pages[current]?.invisible(direction)
        current = position
        pages[position]?.let { enter(it, direction) }
        // With 10 ids, reaching page 8 asks for the next batch.
        if (position >= viewModel.productIds.size - 2) viewModel.fetchProductIds()
    }

    private fun enter(page: ProductsDetailItemView, direction: SlideDirection) {
        // Binds the id at current, not the page's own position, so callers pass only the current
        // page.
        page.refresh(viewModel.productIds[current])
        page.startVisible(direction)
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) page.completeVisible(direction)
    }
}
