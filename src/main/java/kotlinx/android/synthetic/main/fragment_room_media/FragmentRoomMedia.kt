/*
 * Typed accessors for the room media fragment's video surface, state view and applause animation,
 * each found anew on the fragment's view, which must exist.
 */
package kotlinx.android.synthetic.main.fragment_room_media

import android.support.v4.app.Fragment
import android.view.TextureView
import com.opensource.svgaplayer.SVGAImageView
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.media.MvStateView

/** The views of layout fragment_room_media, in a fragment that shows it. */
val Fragment.tv_media: TextureView get() = view!!.findViewById(R.id.tv_media)
val Fragment.fl_mv_state_view: MvStateView get() = view!!.findViewById(R.id.fl_mv_state_view)
val Fragment.svga_mv_applause: SVGAImageView get() = view!!.findViewById(R.id.svga_mv_applause)
