/*
 * Shows another user's profile card as a centered dialog inside a room, with follow, send-flower,
 * report, close and avatar actions. The caller must set ruid before the view is created, because
 * onViewCreated immediately asks the view model to query that user, then wires click listeners and
 * observers, and covers the card with a loading overlay. The queryUserInfoEvent observer removes
 * the overlay and fills in avatar, nickname, number, flower count and follow state. Follow state
 * lives only in the follow button's text, which both the observers and focusClickHandler read and
 * write.
 */
package com.yy.yinfu.room.dialog

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.yy.yinfu.arch.dialog.SimpleVMDialogFragment
import com.yy.yinfu.arch.imageloader.PicLoader
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.R
import com.yy.yinfu.room.dialog.bean.UserInfoEntity
import com.yy.yinfu.room.dialog.vm.RoomPersonCardViewModel
import com.yy.yinfu.uilib.dialog.ReportDialog
import com.yy.yinfu.uilib.stateview.StateView
import kotlinx.android.synthetic.main.layout_room_person_card.*
import org.json.JSONObject
import tv.athena.core.service.ServiceManager
import tv.athena.util.toast.ToastUtil
import tv.athena.util.view.click

class RoomPersonCardDialog : SimpleVMDialogFragment<RoomPersonCardViewModel>() {

    /**
     * Target user's id; it defaults to 0 and drives the info query, follow requests, flower
     * sending and the person-page jump.
     */
    var ruid: Long = 0

    override fun obtainViewModule(): RoomPersonCardViewModel {
        return createViewModel(RoomPersonCardViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sizes the dialog window to its content instead of the default dialog width.
        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.layout_room_person_card
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val myUid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid
        // The query is started before initView registers the observers that consume its result.
        viewModel.queryUserInfo(ruid)
        initListener()
        initView()

        // The overlay stays in loading state until queryUserInfoEvent fires, whether the fetch
        // succeeded or failed.
        stateView = StateView.attach(view)?.apply {
            setLoadingBgColor(Color.parseColor("#66ffffff"))
        }
        stateView?.showLoading("查询个人信息中...")

    }

    private fun initListener() {
        //房间卡片-关注按钮
        room_person_focus_btn.click {
            focusClickHandler()
        }
        //房间卡片-送花按钮
        room_person_sendFlower_btn.click {
            sendFlowerHandler()
        }
        //房间卡片-举报按钮
        room_person_report.click {
            reportHandler()
        }
        //房间卡片-退出按钮
        room_person_close.click {
            dismissDialog()
        }
        //房间卡片-用户头像
        room_person_head.click {
            gotoPersonPage()
        }
    }

    private fun initView() {
        val targetUid = ruid
        val loginUid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid
        // When the card shows the logged-in user, follow, flower and report actions are hidden; if
        // the login service is absent, loginUid is null and they stay visible.
        if (targetUid == loginUid) {
            room_person_btn_container.visibility = View.GONE
            room_person_report.visibility = View.GONE
        }
        viewModel.queryUserInfoEvent.observe(this, Observer {
            stateView?.showContent()
            // Values other than fetchSucceed and fetchFailed only hide the loading overlay.
            if (it.equals(viewModel.fetchSucceed)) {
                // On fetchSucceed, userInfoItem must already be set, or this throws.
                updatePersonCardInfo(viewModel.userInfoItem!!)//实体类
            } else if (it.equals(viewModel.fetchFailed)) {
                ToastUtil.showToast("查询个人数据失败")
            }
        })

        viewModel.roomPersonCardFollowSuccessEvent.observe(this, Observer {
            // Codes map to button text: "0" becomes "关注", while "1" and "2" both become "已关注",
            // which focusClickHandler later reads.
            if (it.equals("0")) {
                ToastUtil.showToast("取消关注成功")
                room_person_focus_btn.text = "关注"
            } else if (it.equals("1")) {
                ToastUtil.showToast("关注成功")
                room_person_focus_btn.text = "已关注"
            } else if (it.equals("2")) {
                ToastUtil.showToast("关注成功")
                room_person_focus_btn.text = "已关注"
            }
        })

        viewModel.roomPersonCardFollowFailEvent.observe(this, Observer {
            ToastUtil.showToast(it.toString())
        })

    }

    private var stateView: StateView? = null

    private fun updatePersonCardInfo(entity: UserInfoEntity) {
        val info = entity.userInfo
        PicLoader.with(context)
                .load(info?.avatar)
                .circleCrop()
                .into(room_person_head)

        //nickname
        room_person_name.setText(info?.nick)
        //音福号
        room_person_number.setText("音福号：${info?.uid}")
        //收到鲜花量
        room_person_follow.setText(" 收到了${info?.flowerCount}鲜花")
        // A missing "follow" key yields the string "null", which matches no branch and leaves the
        // button text as it was.
        val follow = entity.extra["follow"].toString()
        if (follow == "0") {
            room_person_focus_btn.text = "关注"
        } else if (follow == "2") {
            room_person_focus_btn.text = "已关注"
        } else if (follow == "1") {
            room_person_focus_btn.text = "已关注"
        }
        val drawable = resources.getDrawable(R.drawable.ic_room_card_flower)
        // Explicit 40x40 bounds are needed because setCompoundDrawables draws nothing for a
        // drawable without bounds.
        drawable.setBounds(0, 0, 40, 40)
        room_person_follow.setCompoundDrawables(drawable, null, null, null)

    }

    private fun focusClickHandler() {
        val followButton = room_person_focus_btn
        // The current text decides the request: "关注" sends 1, and anything else, including "已关注",
        // sends 0.
        if (followButton.text == "关注") {
            viewModel.requestFollow(ruid, 1)
        } else {
            viewModel.requestFollow(ruid, 0)
        }
    }

    private fun sendFlowerHandler() {
        viewModel.sendFlower(ruid)
    }

    private fun reportHandler() {
        // The card is dismissed before the report dialog opens, so the two never show together.
        dismissDialog()
        ReportDialog().show(context)
    }

    private fun gotoPersonPage() {
        val uid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid
        // Tapping one's own avatar does nothing; otherwise the Flutter "personPage" route opens
        // with a JSON argument such as {"uid":123}.
        if (uid != ruid) {
            val jsonObj = JSONObject()
            jsonObj.put("uid", ruid)
            ServiceManager.getService(ICrossPlatformPassagewayService::class.java)?.run {
                toFlutterActivity(null, null, "personPage", jsonObj.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }
}
