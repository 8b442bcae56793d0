package com.yy.yinfu.common.api.unifiedconfig

/** The base of a business config: the JSON value of one key of the unified config. */
open class BaseBizConfig
