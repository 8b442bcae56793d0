/*
 * The keys must stay in step with what ShareActivity reads from its shareApp string extra.
 */
package com.yy.yinfu.common.api.share

/** A share target; its key travels as the share route's "shareApp" extra. */
enum class ShareApp(val key: String) {
    QQ("qq"),
    QZONE("qzone"),
    WECHAT_FRIENDS("wechatFriends"),
    WECHAT_MOMENTS("wechatMoments")
}
