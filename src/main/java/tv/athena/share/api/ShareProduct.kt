/*
 * Lists the targets a share can be sent to: two on QQ and two on WeChat.
 */
package tv.athena.share.api

enum class ShareProduct { QQ, QZONE, WECHAT_FRIENDS, WECHAT_MOMENTS }
