package com.yy.yinfu.home.assistant.model

/**
 * A message of the official assistant arrived.
 */
class Assistant_Msg(val msgType: Int)
