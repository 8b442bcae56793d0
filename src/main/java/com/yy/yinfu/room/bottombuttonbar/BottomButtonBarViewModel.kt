package com.yy.yinfu.room.bottombuttonbar

import android.app.Application

import com.yy.yinfu.room.biz.RoomLifeCycleViewModel

/**
 * 底部按钮栏 ViewModel
 */
class BottomButtonBarViewModel(app:Application) : RoomLifeCycleViewModel(app) {


}
