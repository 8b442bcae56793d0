/*
 * Shows a centred, half-dimmed confirmation dialog whose two text views show the song and singer
 * passed in the arguments Bundle. Tapping the OK view runs the listener set through
 * setOnConfirmListener and then closes the dialog.
 */
package com.yy.yinfu.room.biz.ktv.vod.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.yy.yinfu.arch.dialog.SimpleDialogFragment
import com.yy.yinfu.room.R

class DianGeConfirmDialog : SimpleDialogFragment() {

    /**
     * Kept in a plain field, not in the arguments, and may be null, in which case OK only
     * dismisses.
     */
    private var onConfirmListener: (() -> Unit)? = null

    fun setOnConfirmListener(listener: (() -> Unit)?) {
        onConfirmListener = listener
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.fragment_song_confirm
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null) {
            // A missing key falls back to the empty default, so that text view shows nothing.
            requireView().findViewById<TextView>(R.id.song).text = arguments!!.getString(PARAMS_NAME, "")
            requireView().findViewById<TextView>(R.id.name).text = arguments!!.getString(PARAMS_SINGER, "")
        }

        requireView().findViewById<TextView>(R.id.ok)
                .setOnClickListener {
                    // The listener runs before dismissDialog, while the dialog is still showing.
                    onConfirmListener?.invoke()
                    dismissDialog()
                }
    }

    override fun gravity(): Int = Gravity.CENTER

    override fun dimBehind(isLand: Boolean): Float = 0.5f

    companion object {
        /**
         * Keys callers put into the arguments: PARAMS_NAME fills R.id.song and PARAMS_SINGER fills
         * R.id.name.
         */
        const val PARAMS_NAME = "PARAMS_NAME"
        const val PARAMS_SINGER = "PARAMS_SINGER"
    }
}
