package com.yy.yinfu.room.api.entry;

import kotlin.Metadata;

@Metadata
public final class MessageTypeSwitchMap {
    /**
     * Indexed by MessageType ordinal, with case numbers 1 to 10. Ordinals are read at class init,
     * so enum order doesn't matter, but any type not assigned below keeps 0.
     */
    public static final int[] $SwitchMap$com$yy$yinfu$room$api$entry$MessageType = new int[MessageType.values().length];

    static {
        $SwitchMap$com$yy$yinfu$room$api$entry$MessageType[MessageType.System.ordinal()] = 1;
        $SwitchMap$com$yy$yinfu$room$api$entry$MessageType[MessageType.Chat.ordinal()] = 2;
        $SwitchMap$com$yy$yinfu$room$api$entry$MessageType[MessageType.Flower.ordinal()] = 3;
        $SwitchMap$com$yy$yinfu$room$api$entry$MessageType[MessageType.KickOutRoom.ordinal()] = 4;
        $SwitchMap$com$yy$yinfu$room$api$entry$MessageType[MessageType.ShareChannel.ordinal()] = 5;
        $SwitchMap$com$yy$yinfu$room$api$entry$MessageType[MessageType.DeleteSong.ordinal()] = 6;
        $SwitchMap$com$yy$yinfu$room$api$entry$MessageType[MessageType.Mic.ordinal()] = 7;
        $SwitchMap$com$yy$yinfu$room$api$entry$MessageType[MessageType.JoinChannel.ordinal()] = 8;
        $SwitchMap$com$yy$yinfu$room$api$entry$MessageType[MessageType.SongPlay.ordinal()] = 9;
        $SwitchMap$com$yy$yinfu$room$api$entry$MessageType[MessageType.DotSong.ordinal()] = 10;
    }
}
