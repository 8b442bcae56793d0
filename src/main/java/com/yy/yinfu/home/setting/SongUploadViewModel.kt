package com.yy.yinfu.home.setting

import android.app.Application
import com.yy.yinfu.arch.viewmodel.ActivityViewModel

/**
 * The song upload screen's view model; the screen only shows how to upload.
 */
class SongUploadViewModel(app: Application) : ActivityViewModel(app)
