package com.yy.yinfu.crossplatform.api

/**
 * A native method that a cross-platform page calls.
 */
interface INativeMethod
