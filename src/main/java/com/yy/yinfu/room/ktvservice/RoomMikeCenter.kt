/*
 * Exposes mike and seat operations through a pass-through wrapper. Each override calls the same
 * method on the injected delegate with the same arguments and returns its result unchanged,
 * including any null. Beyond the delegate and an unset lifecycle holder, the class keeps no state,
 * so seat queries reflect only what the delegate holds. A process-wide service is reached through
 * the companion's INSTANCE, which is created lazily on first access and is separate from any
 * delegate handed to a constructor.
 */
package com.yy.yinfu.room.ktvservice

import android.support.annotation.IntRange
import io.reactivex.Observable
import proto.nano.MikeCli

/**
 * Forwards every mike operation to [delegate].
 */
class RoomMikeCenter(private val delegate: IRoomMikeService) : IRoomMikeService {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; no method
     * here reads it.
     */
    lateinit var lifecycleHolder: IRoomServiceLifecycle

    companion object {
        /**
         * lazy defaults to synchronized initialization, so createMikeInstance runs once, on the
         * first read of INSTANCE, even with concurrent callers.
         */
        private val instanceDelegate: Lazy<IRoomMikeService> = lazy { createMikeInstance() }

        /**
         * A getter rather than a stored value, so the factory does not run when the companion
         * loads.
         */
        val INSTANCE: IRoomMikeService get() = instanceDelegate.value
    }

    /**
     * The nullable result passes straight through, so callers must handle a null Observable here
     * and in inviteMike.
     */
    override fun refreshToken(): Observable<String>? {
        return this.delegate.refreshToken()
    }

    override fun gainMike(@IntRange pos: Int): Observable<Boolean> {
        return this.delegate.gainMike(pos)
    }

    override fun findEmptySeat(): Int {
        return this.delegate.findEmptySeat()
    }

    override fun updateMikeList(): Observable<Boolean> {
        return this.delegate.updateMikeList()
    }

    override fun gainPreMike(): Observable<Boolean> {
        return this.delegate.gainPreMike()
    }

    override fun gainMikeAuto(): Observable<Boolean> {
        return this.delegate.gainMikeAuto()
    }

    override fun gainMikeFirstThenPrep(pos: Int): Observable<Boolean> {
        return this.delegate.gainMikeFirstThenPrep(pos)
    }

    override fun inviteMike(uid: Long, pos: Int): Observable<Boolean>? {
        return this.delegate.inviteMike(uid, pos)
    }

    override fun quiteMyMike(): Observable<Boolean> {
        return this.delegate.quiteMyMike()
    }

    override fun isInMike(): Boolean {
        return this.delegate.isInMike()
    }

    override fun isInSeat(): Boolean {
        return this.delegate.isInSeat()
    }

    override fun isInPreMike(): Boolean {
        return this.delegate.isInPreMike()
    }

    override fun changePreMikeOpt(uid: Long, opt: Int): Observable<Boolean> {
        return this.delegate.changePreMikeOpt(uid, opt)
    }

    override fun changeSeatStatus(uid: Long, position: Int, stat: Int, statNow: Int): Observable<MikeCli.ChangeMikeStatRsp> {
        return this.delegate.changeSeatStatus(uid, position, stat, statNow)
    }

    override fun isInSeatByUid(uid: Long): Boolean {
        return this.delegate.isInSeatByUid(uid)
    }

    override fun getToken(): String {
        return this.delegate.getToken()
    }

    /**
     * Values are nullable, so a position can be present as a key with no MikeItem behind it.
     */
    override fun getSeats(): Map<Int, MikeCli.MikeItem?> {
        return this.delegate.getSeats()
    }

    override fun findSeatByPosition(pos: Int): MikeCli.MikeItem? {
        return this.delegate.findSeatByPosition(pos)
    }

    override fun findSeatByUid(uid: Long): MikeCli.MikeItem? {
        return this.delegate.findSeatByUid(uid)
    }

    override fun getPreMikes(): List<MikeCli.MikeItem> {
        return this.delegate.getPreMikes()
    }

    override fun findMikeByUid(uid: Long): MikeCli.MikeItem? {
        return this.delegate.findMikeByUid(uid)
    }
}
