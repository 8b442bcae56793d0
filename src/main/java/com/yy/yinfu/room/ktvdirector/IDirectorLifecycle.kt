/*
 * One start and one end bracket a round; KtvDirector implements it.
 */
package com.yy.yinfu.room.ktvdirector

/** A room's KTV director: started when the user enters the room, ended when the user leaves it. */
interface IDirectorLifecycle {
    fun onKtvStart()

    fun onKtvEnd()
}
