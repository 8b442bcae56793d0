/*
 * Builds a lookup table indexed by SongDemandedState.State ordinal that gives FAILED,
 * DOWNLOADFAILED, FAILED_CODE_1001 and DONE the values 1 to 4, so a switch can branch on
 * table[state.ordinal()].
 */
package com.yy.yinfu.room.biz.ktv.search.ui;

import com.yy.yinfu.room.ktvservice.SongDemandedState;

// Maps song demand states to the case indices of a switch on them.
public final class SearchSongStateMapping {
    /**
     * Sized from values(), so every ordinal is a valid index; any state not set below reads 0.
     */
    public static final int[] $SwitchMap$com$yy$yinfu$room$ktvservice$SongDemandedState$State = new int[SongDemandedState.State.values().length];

    static {
        $SwitchMap$com$yy$yinfu$room$ktvservice$SongDemandedState$State[SongDemandedState.State.FAILED.ordinal()] = 1;
        $SwitchMap$com$yy$yinfu$room$ktvservice$SongDemandedState$State[SongDemandedState.State.DOWNLOADFAILED.ordinal()] = 2;
        $SwitchMap$com$yy$yinfu$room$ktvservice$SongDemandedState$State[SongDemandedState.State.FAILED_CODE_1001.ordinal()] = 3;
        $SwitchMap$com$yy$yinfu$room$ktvservice$SongDemandedState$State[SongDemandedState.State.DONE.ordinal()] = 4;
    }
}
