package com.yy.yinfu.arch.app

/** The app came to the front (state 0) or went to the back (state 1). */
class AppLifeEvent(val state: Int)
