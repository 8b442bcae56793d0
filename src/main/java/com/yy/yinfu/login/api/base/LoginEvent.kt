package com.yy.yinfu.login.api.base

/**
 * Posted on the bus when the login state or the user's info changes: "success", "logout",
 * "kictout", "userInfoChanged".
 */
class LoginEvent(val key: String)
