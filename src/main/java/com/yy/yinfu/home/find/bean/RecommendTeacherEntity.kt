package com.yy.yinfu.home.find.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A page of recommended teachers: the next offset, and isend 1 on the last page.
 */
class RecommendTeacherEntity {
    var result = 0
    var offset = 0
    var limit = 0
    var isend = 0
    var records: List<RecordsBean>? = null

    class RecordsBean : MultiItemEntity {
        var uid: String? = null
        var nickname: String? = null
        var followed: String? = null

        override fun getItemType() = FindEntity.TYPE_USER

        override fun toString() = "RecordsBean(uid=$uid, nickname=$nickname, followed=$followed)"
    }
}
