/*
 * Shows the song upload screen, whose title bar's left button finishes it; the view model is
 * obtained through the class-based overload in the base class, and nothing else is wired here.
 */
package com.yy.yinfu.home.setting

import android.os.Bundle
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.home.R
import com.yy.yinfu.uilib.titlebar.CommonTitleBar

class SongUploadActivity : BaseVMActivity<SongUploadViewModel>() {
    override fun obtainViewModel() = getSongUploadViewModel()
    fun getSongUploadViewModel(): SongUploadViewModel =
            obtainViewModel(SongUploadViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_songupload)

        val songuploadBack = findViewById<CommonTitleBar>(R.id.songupload_titlebar)
        // Other title bar actions are ignored.
        songuploadBack.setListener { _, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }
            }
        }
    }
}
