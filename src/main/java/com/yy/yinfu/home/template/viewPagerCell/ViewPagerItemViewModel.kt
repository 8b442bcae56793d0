package com.yy.yinfu.home.template.viewPagerCell

import android.app.Application
import com.yy.yinfu.arch.viewmodel.FragmentViewModel

/**
 * The view model of a page of a paged row; the page keeps its items itself.
 */
class ViewPagerItemViewModel(app: Application) : FragmentViewModel(app)
