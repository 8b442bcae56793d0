/*
 * Wraps an MV playback service the same way: every override forwards to the delegate and returns
 * its result unchanged, nullable Observables included. The lazily built companion INSTANCE is the
 * shared service. The nested KtvRecordManager reaches saving through INSTANCE rather than through
 * a wrapper's own delegate.
 */
package com.yy.yinfu.room.ktvservice

import io.reactivex.Observable

/**
 * Forwards every MV operation to [delegate].
 */
class RoomMvCenter(private val delegate: IRoomMvService) : IRoomMvService {

    lateinit var lifecycleHolder: IRoomServiceLifecycle

    companion object {
        /**
         * Built once, on the first read of INSTANCE, under the default synchronized lazy mode.
         */
        private val instanceDelegate: Lazy<IRoomMvService> = lazy { createMvInstance() }

        val INSTANCE: IRoomMvService get() = instanceDelegate.value
    }

    override fun mvSwitchSong(): Observable<Boolean> = this.delegate.mvSwitchSong()

    override fun getMvPlayingInfo(): IRoomMvService.MvPlayingInfo = this.delegate.getMvPlayingInfo()

    override fun mvEnd(): Observable<Boolean> = this.delegate.mvEnd()

    override fun updatePlayingInfo(): Observable<Boolean>? = this.delegate.updatePlayingInfo()

    override fun mvSwitchStatus(status: Int): Observable<Boolean> = this.delegate.mvSwitchStatus(status)

    override fun regMvStateChangeListener(listener: IRoomMvService.OnMvStatusChangeListener) = this.delegate.regMvStateChangeListener(listener)

    override fun unRegMvStateChangeListener(listener: IRoomMvService.OnMvStatusChangeListener) = this.delegate.unRegMvStateChangeListener(listener)

    override fun pasue(): Observable<Boolean>? = this.delegate.pasue()

    override fun play(): Observable<Boolean>? = this.delegate.play()

    override fun saveRecord(recordId: Long): Observable<Boolean>? = this.delegate.saveRecord(recordId)

    /** The user's recordings: saves one that the MV service recorded. */
    object KtvRecordManager {
        // A nested object has no outer instance, so it calls INSTANCE; the first call here builds
        // the service if nothing has read INSTANCE yet.
        fun saveRecord(recordId: Long): Observable<Boolean>? = INSTANCE.saveRecord(recordId)
    }
}
