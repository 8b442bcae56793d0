/*
 * A test screen that plays the typed file through the shared LiveCore as lead singer and shows the
 * progress the core reports.
 */
package com.yy.yinfu.livescaffold

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.yy.yinfu.R
import com.yy.yinfu.livescaffold.api.IScaffoldService
import com.yy.yinfu.livescaffold.api.LiveCore
import tv.athena.core.service.ServiceManager

/**
 * Plays a song file through the live core, as its lead singer, and shows the progress the core reports.
 */
class VodSampleActivity : Activity() {

    /**
     * The !! throws while the activity is being built if no IScaffoldService is registered.
     */
    private val core: LiveCore = ServiceManager.getService(IScaffoldService::class.java)!!.core

    private val progressListener = object : LiveCore.LiveCoreListener {
        override fun onPlayProgress(position: Long, duration: Long) {
            findViewById<TextView>(R.id.vod_progress).text = "$position / $duration ms"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod_sample)
        core.addLiveCoreListener(progressListener)
        findViewById<View>(R.id.vod_play).setOnClickListener {
            val song = findViewById<EditText>(R.id.vod_source).text.toString()
            core.whoAmI = 1
            // Passes no video, and the same file as both the accompaniment and the original track.
            core.prepare("", song, song)
            core.play()
        }
    }

    override fun onDestroy() {
        core.removeLiveCoreListener(progressListener)
        // Drops back to role 0, so the shared core does not stay lead singer after the screen
        // closes.
        core.whoAmI = 0
        super.onDestroy()
    }
}
