package com.yy.yinfu.home.api.event

/**
 * The main screen's tab of that name was selected.
 */
class SelectTabEvent(val tabName: String)
