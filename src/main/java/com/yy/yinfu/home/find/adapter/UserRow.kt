/*
 * A shared binder for the friends-tab and song-friend adapters, so every user row looks and clicks
 * the same.
 */
package com.yy.yinfu.home.find.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.yy.yinfu.home.R

/**
 * Binds a user row: the name, and the button for the follow state ("0" follow, "1" followed,
 * "2" sing together); clicks on the row and the button go to the adapter's child click listener.
 */
fun bindUserRow(helper: BaseViewHolder, nickname: String?, followed: String?) {
    // Any other value, including null, shows the follow label.
    helper.setText(R.id.tv_name, nickname)
        .setText(R.id.tv_right_btn, when (followed) {
            "1" -> "已关注"
            "2" -> "约唱"
            else -> "关注"
        })
        .addOnClickListener(R.id.root_view, R.id.tv_right_btn)
}
