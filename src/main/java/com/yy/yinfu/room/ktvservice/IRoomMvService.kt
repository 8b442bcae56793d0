/*
 * Declares the room MV's calls and the listener for its state changes. Every listener method has
 * an empty default body, so an implementer overrides only the states it needs. Listeners are added
 * with regMvStateChangeListener and removed with unRegMvStateChangeListener, as a pair.
 */
package com.yy.yinfu.room.ktvservice

import io.reactivex.Observable

/**
 * The room's MV: who sings which song and in which state, and the singer's controls.
 */
interface IRoomMvService {
    fun mvSwitchSong(): Observable<Boolean>

    fun getMvPlayingInfo(): MvPlayingInfo

    fun mvEnd(): Observable<Boolean>

    /**
     * Nullable, like pasue, play and saveRecord, so a caller checks for null as well as for a
     * false result.
     */
    fun updatePlayingInfo(): Observable<Boolean>?

    fun mvSwitchStatus(status: Int): Observable<Boolean>

    fun regMvStateChangeListener(listener: OnMvStatusChangeListener)

    fun unRegMvStateChangeListener(listener: OnMvStatusChangeListener)

    fun pasue(): Observable<Boolean>?

    fun play(): Observable<Boolean>?

    fun saveRecord(recordId: Long): Observable<Boolean>?

    class MvPlayingInfo(val singerUid: Long, val songId: Long, val flowerNum: Long, val status: Long)

    /** The MV's state changes: each as the singer's own push or as the room's broadcast. */
    interface OnMvStatusChangeListener {
        /** The singer's song is being prepared (own push). */
        fun onMvIdle(songId: Long) {
        }

        /** A song is being prepared. */
        fun onMvPrepared(uid: Long, songId: Long) {
        }

        // Also carries the session id of the started song.
        fun onMvStarted(uid: Long, songId: Long, sessionId: String) {
        }

        /** A song ended, with its flowers. */
        fun onMvPaused(uid: Long, songId: Long, flowerNum: Long) {
        }

        /** The singer's own song ended, with its flowers and recording. */
        fun onMyMvEnd(uid: Long, songId: Long, flowerNum: Long, recordId: Long) {
        }

        fun onMvStopped(uid: Long, songId: Long) {
        }
    }
}
