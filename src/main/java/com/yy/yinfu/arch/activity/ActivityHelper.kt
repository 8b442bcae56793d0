/*
 * Declares an empty singleton object that holds no members or state.
 */
package com.yy.yinfu.arch.activity

object ActivityHelper
