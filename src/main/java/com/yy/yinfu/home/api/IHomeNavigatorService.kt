/*
 * A service interface that other modules call to reach the main screen.
 */
package com.yy.yinfu.home.api

interface IHomeNavigatorService {
    /** Opens the main screen. */
    fun toHome()
}
