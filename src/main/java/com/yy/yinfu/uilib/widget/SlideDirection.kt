/*
 * Two values only; sideways sliding is not modelled.
 */
package com.yy.yinfu.uilib.widget

/**
 * Which way a page slid in or out.
 */
enum class SlideDirection {
    UP, DOWN
}
