/*
 * Builds the "yinfu.db" database on first access; Kotlin's lazy is synchronized by default, so
 * concurrent first calls still share one instance.
 */
package com.yy.yinfu.arch.roomdb

import android.arch.persistence.room.Room
import tv.athena.util.AppContext

/** The app's one local database, opened on first use; its calls are made off the main thread. */
object AppDatabaseBuilder {
    private val database: AppDatabase by lazy {
        Room.databaseBuilder(AppContext.get(), AppDatabase::class.java, "yinfu.db").build()
    }

    fun database(): AppDatabase = database
}
