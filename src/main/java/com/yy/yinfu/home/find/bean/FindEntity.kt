/*
 * Parsed response of the friends-tab query; the view model turns its lists into adapter rows. The
 * nested beans carry item types that choose each row's layout, and every user bean extends
 * UserBean so all of them bind as the same user row.
 */
package com.yy.yinfu.home.find.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.home.assistant.model.ListCellAssistant

/**
 * The friends tab: the assistant's message, the users and rooms followed, recommended teachers and
 * users. followed is "0" not followed, "1" followed, "2" both follow each other (sing together).
 */
class FindEntity {
    /**
     * 0 means success; the view model treats any other value as a failed refresh.
     */
    var result = 0
    var assistant: ListCellAssistant? = null
    var followedusers: List<FollowedusersBean>? = null
    var followedrooms: List<FollowedroomsBean>? = null
    var recomteachers: List<RecomteachersBean>? = null
    var recomusers: List<RecomusersBean>? = null

    class FollowedusersBean : UserBean()

    class FollowedroomsBean : MultiItemEntity {
        var roomid: String? = null
        var title: String? = null

        /**
         * Rooms are type 2 and users type 1; the values must differ for the multi-item adapter to
         * tell the rows apart.
         */
        override fun getItemType() = TYPE_ROOM

        override fun toString() = "FollowedroomsBean(roomid=$roomid, title=$title)"
    }

    class RecomteachersBean : UserBean()

    class RecomusersBean : UserBean()

    companion object {
        const val TYPE_USER = 1
        const val TYPE_ROOM = 2
    }
}

/** A user row of the friends lists (the friends tab, song friends, recommended teachers). */
open class UserBean : MultiItemEntity {
    var uid: String? = null
    var nickname: String? = null
    var followed: String? = null

    override fun getItemType() = FindEntity.TYPE_USER

    override fun toString() = "${javaClass.simpleName}(uid=$uid, nickname=$nickname, followed=$followed)"
}
