package com.yy.yinfu.arch.viewmodel

import android.app.Application

/**
 * A view model owned by an activity.
 */
abstract class ActivityViewModel(app: Application) : AppViewModel(app)
