/*
 * Typed accessors for this dialog layout's views on a fragment, each a fresh findViewById on the
 * fragment's root view.
 */
package kotlinx.android.synthetic.main.dialog_sweet_invite

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yy.yinfu.uilib.R

/** The views of layout dialog_sweet_invite, in a fragment that shows it. */
val Fragment.tv_title: TextView get() = view!!.findViewById(R.id.tv_title)
/**
 * Like every accessor here, this throws NullPointerException through view!! while the fragment has
 * no view, before its view is created or after it is destroyed.
 */
val Fragment.tv_content: TextView get() = view!!.findViewById(R.id.tv_content)
val Fragment.tv_cancel: TextView get() = view!!.findViewById(R.id.tv_cancel)
val Fragment.tv_ok: TextView get() = view!!.findViewById(R.id.tv_ok)
val Fragment.tv_countdown: TextView get() = view!!.findViewById(R.id.tv_countdown)
val Fragment.ly_ok_cancel: View get() = view!!.findViewById(R.id.ly_ok_cancel)
val Fragment.ly_countdown: View get() = view!!.findViewById(R.id.ly_countdown)
val Fragment.iv_head: ImageView get() = view!!.findViewById(R.id.iv_head)
