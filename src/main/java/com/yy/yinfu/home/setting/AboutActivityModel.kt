package com.yy.yinfu.home.setting

import android.app.Application
import com.yy.yinfu.arch.viewmodel.ActivityViewModel

/**
 * The about screen's view model; the screen holds nothing beyond its links.
 */
class AboutActivityModel(app: Application) : ActivityViewModel(app)
