/*
 * A Room row for one recently requested song, keyed by its id; the fields are final and have no
 * setters, so Room fills rows through the constructor, whose parameter names match the fields.
 */
package com.yy.yinfu.arch.roomdb.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/** A song the user requested lately. Callers read it both as getSongId() and as .songId, so it is declared in Java. */
@Entity
public class LastSongItemEntry {
    @PrimaryKey
    private final long songId;
    private final String songName;
    private final String singer;
    private final String uploader;

    public LastSongItemEntry(long songId, String songName, String singer, String uploader) {
        this.songId = songId;
        this.songName = songName;
        this.singer = singer;
        this.uploader = uploader;
    }

    public long getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getSinger() {
        return singer;
    }

    public String getUploader() {
        return uploader;
    }
}
