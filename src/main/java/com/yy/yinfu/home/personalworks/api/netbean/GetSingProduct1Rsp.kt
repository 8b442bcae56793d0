/*
 * Gson fills these fields by matching JSON names. Fields missing from the JSON stay null, and
 * flowers stays 0.
 */
package com.yy.yinfu.home.personalworks.api.netbean

/**
 * A sing product: its song's name and audio, its singer's nick and avatar, its cover and flowers.
 */
class GetSingProduct1Rsp {
    var name: String? = null
    var nick: String? = null
    var logo: String? = null
    var coverurl: String? = null
    var songurl: String? = null
    var flowers: Int = 0

    override fun toString() = "GetSingProduct1Rsp(name=$name, nick=$nick, songurl=$songurl, flowers=$flowers)"
}
