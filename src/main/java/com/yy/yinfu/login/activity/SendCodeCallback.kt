/*
 * A single-method listener, called once the code is out, with no data.
 */
package com.yy.yinfu.login.activity

/**
 * Told when the SMS code has been sent.
 */
interface SendCodeCallback {
    fun onCodeSent()
}
