/*
 * Hosts the room creation form. The layout is bound to RoomCreatorViewModel; the title bar's left
 * button closes the screen, and the right one creates the room, opens it and closes this screen.
 * Picking a cover comes back through onActivityResult in two steps, gallery and then crop, with
 * cropImagePath on the view model shared between them.
 */
package com.yy.yinfu.room.biz.creator

import android.app.Activity
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import com.yy.yinfu.arch.imageloader.PicLoader
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.IRoomNavigatorService
import com.yy.yinfu.room.roomsetting.RoomCreatorBinding
import com.yy.yinfu.uilib.image.ImageUtils
import com.yy.yinfu.uilib.titlebar.CommonTitleBar
import tv.athena.core.service.ServiceManager

/**
 * Room creation: the new room's cover, name, notice and share text; the title bar's right button
 * creates it and goes into it.
 */
class RoomCreatorActivity : BaseVMActivity<RoomCreatorViewModel>() {
    override fun obtainViewModel(): RoomCreatorViewModel = obtainViewModel(RoomCreatorViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<RoomCreatorBinding>(this, R.layout.activity_room_creator)
        // The lifecycle owner lets the layout's LiveData bindings update, and the fragment manager
        // is handed to the layout for the edit dialogs.
        binding.setLifecycleOwner(this)
        binding.setViewModel(viewModel)
        binding.setFragmentManager(supportFragmentManager)
        findViewById<CommonTitleBar>(R.id.title_bar_common_home).setListener { _, action, _ ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> finish()
                CommonTitleBar.ACTION_RIGHT_BUTTON -> viewModel.createRoom { roomId ->
                    ServiceManager.getService(IRoomNavigatorService::class.java)?.toRoom(this, roomId)
                    finish()
                }
            }
        }
    }

    /** A picked picture is cropped, and the cropped one shown as the cover. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or crop changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // The gallery step stores the path that processImage returns, and the crop step then
            // loads that same path into the cover.
            ImageUtils.REQUEST_CODE_GALLERY -> data?.data?.let { viewModel.cropImagePath = ImageUtils.picker.processImage(it, this) }
            ImageUtils.REQUEST_CODE_CROP -> PicLoader.with(this).load(viewModel.cropImagePath).into(findViewById(R.id.creator_cover))
        }
    }
}
