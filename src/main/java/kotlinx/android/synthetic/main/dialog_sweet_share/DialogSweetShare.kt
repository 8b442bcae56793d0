/*
 * Typed accessors for the share dialog's views. tv_title and tv_content share names and receiver
 * with the invite dialog's accessors, so a file importing both packages must alias one.
 */
package kotlinx.android.synthetic.main.dialog_sweet_share

import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.yy.yinfu.uilib.R

/** The views of layout dialog_sweet_share, in a fragment that shows it. */
val Fragment.tv_title: TextView get() = view!!.findViewById(R.id.tv_title)
val Fragment.tv_content: TextView get() = view!!.findViewById(R.id.tv_content)
val Fragment.ly_wechat: View get() = view!!.findViewById(R.id.ly_wechat)
val Fragment.ly_wechat_moments: View get() = view!!.findViewById(R.id.ly_wechat_moments)
val Fragment.ly_qq: View get() = view!!.findViewById(R.id.ly_qq)
