/*
 * Gives code without a Context one application-wide Context; get throws until application is
 * assigned.
 */
package tv.athena.util

import android.app.Application
import android.content.Context

/**
 * Holds the application context; the Application sets it first thing.
 */
object AppContext {
    lateinit var application: Application

    fun get(): Context = application
}
