/*
 * A user search's result: a code, the matched keywords and the users found. The lists stay null
 * until set.
 */
package com.yy.yinfu.home.search.bean

/**
 * A user search: the keywords it matched, and the users found.
 */
class SearchEntity {
    var code = 0
    var keywords: List<String>? = null
    var items: List<SearchResponse.UserItem>? = null

    override fun toString() = "SearchEntity(code=$code, keywords=$keywords, items=$items)"
}
