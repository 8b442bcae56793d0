/*
 * Options are collected builder-style. into() applies the placeholder and outline clipping at
 * once, then reads and decodes the picture on one shared background thread and posts the bitmap
 * back to the main thread. The view's tag holds the URL asked for last, so a late result for a
 * view reused for another picture is dropped.
 */
package com.yy.yinfu.arch.imageloader

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Outline
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import tv.athena.klog.api.KLog
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads a picture from its URL (or a file's path) into an ImageView, off the main thread; the
 * placeholder shows until it comes, and stays when it can't be had.
 */
class PicLoader private constructor(private val context: Context?) {
    private var url: String? = null
    private var circle = false
    private var radius = 0f
    private var placeholder = 0

    fun load(url: String?) = apply { this.url = url }

    fun circleCrop() = apply { circle = true }

    /** Rounds the picture's corners by radius px. */
    fun radius(radius: Float) = apply { this.radius = radius }

    fun placeholder(resId: Int) = apply { placeholder = resId }

    fun into(view: ImageView) {
        if (placeholder != 0) view.setImageResource(placeholder)
        // Clipping to the outline shapes the picture on screen without changing the bitmap; when
        // circle is set, radius is ignored.
        if (circle || radius > 0) {
            view.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(v: View, outline: Outline) =
                    if (circle) outline.setOval(0, 0, v.width, v.height) else outline.setRoundRect(0, 0, v.width, v.height, radius)
            }
            view.clipToOutline = true
        }
        val url = url ?: return
        view.tag = url
        loader.execute {
            try {
                // a path is a file's
                val bitmap = URL(URL("file:"), url).openStream().use { BitmapFactory.decodeStream(it) }
                // Checked on the main thread: if into() gave this view another URL in the
                // meantime, the older bitmap is dropped, and a null from decodeStream, for bytes
                // that are not a picture, also leaves the view as it is.
                main.post { if (view.tag == url && bitmap != null) view.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                KLog.info("PicLoader", "no picture from $url: $e")
            }
        }
    }

    companion object {
        /**
         * A single daemon thread loads pictures one at a time, in order, and never keeps the
         * process alive.
         */
        private val loader = Executors.newSingleThreadExecutor { Thread(it, "pic-loader").apply { isDaemon = true } }
        private val main = Handler(Looper.getMainLooper())

        @JvmStatic
        fun with(context: Context?) = PicLoader(context)
    }
}
