/*
 * Screen for editing the current room's name, bulletin, privacy and cover through
 * RoomSettingViewModel. onCreate wires the listeners first and then fills the fields from the room
 * held by IRoomApiService. The bulletin is capped at 100 units as measured by
 * viewModel.getCharSequenceLength, through an InputFilter that reads the count a TextWatcher
 * keeps. Saving asks the ViewModel whether anything changed and sends an update only if it did,
 * showing a progress dialog meanwhile. Activity results handle cover cropping, gallery and camera
 * picks, and refreshing the admin count.
 */
package com.yy.yinfu.room.biz.roomsetting

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.yy.yinfu.arch.imageloader.PicLoader
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.roomsetting.RoomSettingBinding
import com.yy.yinfu.uilib.actionSheet.ActionSheetBuilder
import com.yy.yinfu.uilib.actionSheet.ActionSheetItemListener
import com.yy.yinfu.uilib.dialog.type.SweetProgressAlert
import com.yy.yinfu.uilib.image.ImageUtils
import com.yy.yinfu.uilib.titlebar.CommonTitleBar
import com.yy.yinfu.utils.NetworkUtils
import com.yy.yinfu.utils.ToastUtils
import tv.athena.core.service.ServiceManager
import tv.athena.util.toast.ToastUtil

class RoomSettingActivity : BaseVMActivity<RoomSettingViewModel>() {

    private lateinit var dataBinding: RoomSettingBinding
    private var introduceLength: Int = 0//简介输入的字数，用于输入判断及显示用户输入的字数
    private var alert: SweetProgressAlert? = null

    /**
     * This is read once when the activity is constructed. It is null when the service or current
     * room is absent, and initialize then falls back to empty text and default labels.
     */
    private val roomInfo: KRoomInfo? = ServiceManager.getService(IRoomApiService::class.java)?.currentRoom

    override fun obtainViewModel(): RoomSettingViewModel {
        return obtainViewModel(RoomSettingViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_setting)
        dataBinding = DataBindingUtil.setContentView<RoomSettingBinding>(this, R.layout.activity_room_setting)
        dataBinding.setLifecycleOwner(this)
        dataBinding.setViewModel(viewModel)
        dataBinding.setFragmentManager(supportFragmentManager)
        viewModel.fragmentManager = supportFragmentManager
        initListener()
        // Listeners are attached before initialize, so the stored bulletin set there passes
        // through the filter and TextWatcher, and the counter starts at its length.
        initialize()
    }

    private fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar_room_setting)
                .setListener(object : CommonTitleBar.TitleBarListener {
                    override fun onClicked(view: View, action: Int, extra: String?) {
                        when (action) {
                            CommonTitleBar.ACTION_RIGHT_BUTTON -> onCompleted()
                            CommonTitleBar.ACTION_LEFT_BUTTON -> finish()
                            else -> {
                            }
                        }
                    }
                })

        findViewById<EditText>(R.id.edit_room_notice).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence counts as length 0.
                introduceLength = s?.let { viewModel.getCharSequenceLength(it) } ?: 0
            }

            override fun afterTextChanged(s: Editable?) {
                val tvCount = findViewById<TextView>(R.id.tv_input_count_tips)
                // afterTextChanged runs after onTextChanged, so introduceLength is already current
                // here.
                tvCount.text = "$introduceLength/100"
            }
        })
        // The filter only limits edits that insert more chars than they replace. introduceLength
        // still includes the replaced range, so its measured length (distDoubleLength) is
        // subtracted. For example, with 95 used, nothing replaced and an insert measuring 10,
        // 95+10 > 100 and getSequence receives a budget of 5.
        val charSequenceFilter = InputFilter { source, start, end, dest, dstart, dend ->
            var sourceLength = end - start
            val distLength = dend - dstart
            if (sourceLength > distLength) {
                // An insert longer than 200 chars is cut to its first 200 before it is measured.
                // Because the clipped text is what gets returned, long pastes are shortened even
                // when they fit.
                sourceLength = if (sourceLength > 200) 200 else sourceLength
                val distDoubleLength = if (dest != null) viewModel.getCharSequenceLength(dest.subSequence(dstart, dend)) else 0
                val subSequence = source?.subSequence(start, sourceLength + start)
                if (subSequence != null) {
                    val subSequenceNumber = viewModel.getCharSequenceLength(subSequence)
                    if (subSequenceNumber - distDoubleLength > 0) {//如果超过可输入范围
                        if (introduceLength + subSequenceNumber - distDoubleLength > 100) {
                            return@InputFilter viewModel.getSequence(subSequence, 100 - introduceLength + distDoubleLength)
                        }
                    }
                    subSequence
                } else {
                    ""
                }
            } else {
                // Deletions and replacements that are not longer than the range they replace pass
                // through unchanged.
                source?.subSequence(start, end) ?: ""
            }
        }

        val editRoomNotice = findViewById<EditText>(R.id.edit_room_notice)
        editRoomNotice.filters = arrayOf(charSequenceFilter)

        // the room's privacy: anyone may join, or only with the password
        findViewById<View>(R.id.tv_room_power_click).setOnClickListener {
            ActionSheetBuilder(this).setCancelText("取消").addTitles("所有人可加入", "私密")
                    .setClickListener(ActionSheetItemListener {
                        // Item 0 selects public, and any other index selects private.
                        if (it == 0) viewModel.onSelectRequirementPublic() else viewModel.onSelectRequirementPrivate()
                    }).show()
        }
        viewModel.roomSettingRequirementChangeEvent.observe(this, Observer {
            findViewById<TextView>(R.id.tv_room_power_selector).text = it
        })
    }

    private fun onCompleted() {

        // With no network, nothing is sent and the screen stays open.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show("你的网络不行了，请检查下自己的网络！")
            return
        }
        // changed=false with null info means the room is unknown, so a toast is shown and the
        // screen stays open. changed=false with info means nothing changed, so the screen closes
        // as a success without a request. changed=true is assumed to carry non-null info.
        viewModel.fetchCompleteRoomInfo(findViewById<EditText>(R.id.edit_room_name).text.toString()
                , findViewById<EditText>(R.id.edit_room_notice).text.toString()) { changed, newRoomInfo ->
            if (!changed) {
                if (newRoomInfo == null) {
                    ToastUtil.show("无法获取到当前房间信息")
                    return@fetchCompleteRoomInfo
                }
                finish()
                ToastUtils.show("歌房设置成功")
                return@fetchCompleteRoomInfo
            }
            showLoading()
            // The dialog is hidden on both outcomes, but the screen closes only on success.
            viewModel.reqUpdateRoominfo(newRoomInfo!!) { result ->
                if (result) {
                    hideLoading()
                    finish()
                    ToastUtils.show("歌房设置成功")
                    return@reqUpdateRoominfo
                }
                hideLoading()
                ToastUtils.show("歌房设置失败")
            }
        }
    }

    private fun showLoading() {
        // One dialog instance is created lazily and reused across submits.
        val loadingDialog = if (alert != null) {
            alert!!
        } else {
            SweetProgressAlert().also {
                alert = it
            }
        }
        loadingDialog.setMessage("房间信息设置中")
        loadingDialog.show(supportFragmentManager, loadingDialog.toString())
    }

    private fun hideLoading() {
        alert?.dismiss()
    }

    fun initialize() {
        PicLoader.with(this).load(roomInfo?.cover)
                .radius(5f).into(findViewById<ImageView>(R.id.img_room_setting_cover))
        findViewById<EditText>(R.id.edit_room_name)
                .setText(Editable.Factory.getInstance()
                        .newEditable(roomInfo?.title ?: ""))
        findViewById<EditText>(R.id.edit_room_notice)
                .setText(Editable.Factory.getInstance()
                        .newEditable(roomInfo?.bulletin ?: ""))
        val mode = roomInfo?.run {
            // micMode 2 shows multi-mic, and any other value or a null room shows single-mic.
            if (micMode == 2) "多麦模式" else "单麦模式"
        } ?: "单麦模式"
        viewModel.run {
            micModeInit = roomInfo?.micMode
            roomSettingModeChangeEvent.value = mode
            // Tags and the manager count start from fixed text. The count is refreshed later
            // through refreshAdminCount.
            roomSettingTags.value = "无"
            roomSettingManagersCount.value = "0人"
            // requirement 2 shows private, and anything else, null included, shows open to all.
            roomSettingRequirementChangeEvent.value = if (roomInfo?.requirement == 2) "私密" else "所有人可加入"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 3333 is handled before the result code check, so the admin count refreshes even
        // when that screen returns without RESULT_OK.
        if (requestCode == 3333) {
            viewModel.refreshAdminCount()
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            ImageUtils.REQUEST_CODE_CROP -> {
                val mCropImagePath = viewModel.cropImagePath
                // The cover is reloaded only when the ViewModel holds a crop path.
                if (mCropImagePath != null) {
                    PicLoader
                            .with(this)
                            .load(mCropImagePath)
                            .radius(5f)
                            .into(findViewById<ImageView>(R.id.img_room_setting_cover))
                }
            }
            ImageUtils.REQUEST_CODE_GALLERY -> {
                // A gallery result without a data URI is ignored.
                data?.data?.let {
                    viewModel.onSelectCrop(this, it)
                }
            }
            ImageUtils.REQUEST_CODE_CAMERA -> {
                if (viewModel.cameraImagePath != null) {
                    // The camera image is processed only when imageCropPath is null or "0". The
                    // result is stored in both crop and cropImagePath.
                    if (viewModel.imageCropPath == null || viewModel.imageCropPath == "0") {
                        viewModel.crop = ImageUtils.picker.processImage(viewModel.cameraImagePath!!, this)
                        viewModel.cropImagePath = viewModel.crop
                    }
                }
            }
        }
    }
}
