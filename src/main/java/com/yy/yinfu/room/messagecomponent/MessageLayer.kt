package com.yy.yinfu.room.messagecomponent

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.yy.yinfu.room.R
import com.yy.yinfu.room.template.TemplateLayer

/**
 * The room's message list: each line MessageViewModel publishes, newest at the bottom.
 */
class MessageLayer : TemplateLayer<MessageViewModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_room_message

    override fun obtainViewModule(): MessageViewModel = getLayerViewModel(MessageViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.message_list)
        viewModel.messageLiveData.observe(this, Observer { entry ->
            entry?.let {
                list.addView(TextView(context).apply {
                    text = it.spannable
                    setTextColor(Color.WHITE)
                })
                view.post { (view as ScrollView).fullScroll(View.FOCUS_DOWN) }
            }
        })
        viewModel.postSystemMessage()
    }

    override fun onTemplateLayerUpdate() {
        viewModel.onRoomInfoReady()
    }
}
