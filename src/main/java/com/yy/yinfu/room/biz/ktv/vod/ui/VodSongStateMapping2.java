package com.yy.yinfu.room.biz.ktv.vod.ui;

import com.yy.yinfu.room.ktvservice.SongDemandedState;

// Maps song demand states to the case indices of a switch on them.
public final class VodSongStateMapping2 {
    public static final int[] $SwitchMap$com$yy$yinfu$room$ktvservice$SongDemandedState$State = new int[SongDemandedState.State.values().length];

    static {
        // Case numbers 1 to 4 follow the switch order. Unassigned states read 0 and fall through
        // every case.
        $SwitchMap$com$yy$yinfu$room$ktvservice$SongDemandedState$State[SongDemandedState.State.FAILED.ordinal()] = 1;
        $SwitchMap$com$yy$yinfu$room$ktvservice$SongDemandedState$State[SongDemandedState.State.DOWNLOADFAILED.ordinal()] = 2;
        $SwitchMap$com$yy$yinfu$room$ktvservice$SongDemandedState$State[SongDemandedState.State.FAILED_CODE_1001.ordinal()] = 3;
        $SwitchMap$com$yy$yinfu$room$ktvservice$SongDemandedState$State[SongDemandedState.State.DONE.ordinal()] = 4;
    }
}
