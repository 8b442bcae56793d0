/*
 * Parsed page from queryRecommendTeacher; the view model appends its records and uses offset for
 * the next request.
 */
package com.yy.yinfu.home.find.bean

/**
 * A page of recommended teachers: the next offset, and isend 1 on the last page.
 */
class RecommendTeacherEntity {
    var result = 0
    var offset = 0
    var limit = 0
    var isend = 0
    var records: List<RecordsBean>? = null

    class RecordsBean : UserBean()
}
