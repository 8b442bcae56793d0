/*
 * Each callback carries the slide direction, UP or DOWN, of the move that caused it.
 */
package com.yy.yinfu.uilib.widget

/**
 * A page of a sliding list: told when it starts to show, shows whole and is gone.
 */
interface SlidableUI {
    fun startVisible(direction: SlideDirection)

    fun completeVisible(direction: SlideDirection)

    fun invisible(direction: SlideDirection)
}
