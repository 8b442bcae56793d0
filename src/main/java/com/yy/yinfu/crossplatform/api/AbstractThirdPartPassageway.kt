package com.yy.yinfu.crossplatform.api

/**
 * A channel of events from the native side to a cross-platform page.
 */
abstract class AbstractThirdPartPassageway
