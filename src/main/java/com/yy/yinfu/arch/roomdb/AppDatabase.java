/*
 * Lists the entity tables and DAOs of the local Room database: one table of recent songs, at
 * schema version 1, with no schema file exported.
 */
package com.yy.yinfu.arch.roomdb;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.yy.yinfu.arch.roomdb.bean.LastSongItemEntry;
import com.yy.yinfu.arch.roomdb.dao.LastSongItemDao;

/** The app's local database (Room makes its implementation when the app is built). */
@Database(entities = {LastSongItemEntry.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract LastSongItemDao lastSongItemDao();
}
