/*
 * The ways a user can sign in, as getLoginType reports them.
 */
package com.yy.yinfu.login.api.base

enum class LoginType {
    PHONE, WECHAT, QQ, OTHER
}
