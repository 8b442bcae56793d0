/*
 * Room implements these two calls; they return plain values rather than observables, so each runs
 * on the calling thread and must stay off the main thread.
 */
package com.yy.yinfu.arch.roomdb.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.yy.yinfu.arch.roomdb.bean.LastSongItemEntry;

import java.util.List;

/** The songs the user requested lately; a song requested again replaces its row. */
@Dao
public interface LastSongItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LastSongItemEntry entry);

    /**
     * There is no ORDER BY, so the rows come in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM LastSongItemEntry")
    List<LastSongItemEntry> queryAll();
}
