package com.yy.mobile.util

/** Marks the Kotlin syntax helpers of this package. */
annotation class SyntaxExtend
