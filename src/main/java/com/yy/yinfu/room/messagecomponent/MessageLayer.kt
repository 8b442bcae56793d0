/*
 * Shows message lines as white TextViews appended to a list whose root view must be a ScrollView,
 * because the scroll casts it. The lines are recorded in the activity-scoped Lines model. A newly
 * created layer first replays them, then appends only new entries from the activity-scoped
 * MessageViewModel.
 */
package com.yy.yinfu.room.messagecomponent

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.yy.yinfu.room.R
import com.yy.yinfu.room.template.TemplateLayer

/**
 * The room's message list: each line MessageViewModel publishes, newest at the bottom. The view model and
 * the lines shown are the room screen's, so when the room's info changes its template, the new template's
 * list goes on from them, with the messages still queued.
 */
class MessageLayer : TemplateLayer<MessageViewModel>() {
    /** The lines the room screen has shown. */
    class Lines : ViewModel() {
        /**
         * Filled only by the observer below, in arrival order.
         */
        val shown = mutableListOf<CharSequence>()
    }

    override fun getLayoutId(): Int = R.layout.fragment_room_message

    override fun obtainViewModule(): MessageViewModel = ViewModelProviders.of(activity!!).get(MessageViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.message_list)
        val lines = ViewModelProviders.of(activity!!).get(Lines::class.java).shown
        val show = { line: CharSequence ->
            list.addView(TextView(context).apply {
                text = line
                setTextColor(Color.WHITE)
            })
        }
        lines.forEach(show)
        // Only a layer that finds no lines shown asks for the system message, so a later
        // template's layer does not ask again.
        if (lines.isEmpty()) viewModel.postSystemMessage()
        viewModel.messageLiveData.observe(this, Observer { entry ->
            // a new list is given the last line again
            entry?.takeIf { it.spannable !== lines.lastOrNull() }?.let {
                lines.add(it.spannable)
                show(it.spannable)
                // The scroll is posted so it runs after the new line has been added to the layout.
                view.post { (view as ScrollView).fullScroll(View.FOCUS_DOWN) }
            }
        })
    }

    override fun onTemplateLayerUpdate() {
        // once the list takes each line: lines set before it starts keep only the last
        view?.post { viewModel.onRoomInfoReady() }
    }
}
