/*
 * Shows a transparent, title-less input bar docked at the bottom of the screen, with one text box
 * and a send button, and opens the soft keyboard for it. onCreateView inflates the layout into
 * rootView. onViewCreated then calls init, which looks its views up from rootView, so inflation
 * must come first. The text watcher caps input at 50 characters and switches the send button
 * between clickable/yellow and unclickable/gray, depending on whether the trimmed text is empty.
 * Tapping send checks the network and login, clears the box, passes the trimmed text to the
 * message service and closes the dialog.
 */
package com.yy.yinfu.room.bottombuttonbar.keyboard

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.yy.yinfu.arch.dialog.BaseDialogFragment
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.IMessageBehaviorService
import com.yy.yinfu.utils.NetworkUtils
import kotlin.jvm.JvmStatic
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.common.DimensUtils
import tv.athena.util.common.ScreenUtils
import tv.athena.util.toast.ToastUtil

class KeyBoardInputFragment : BaseDialogFragment() {

    private var rootView: View? = null
    private var inputBox: EditText? = null
    private var sendBtn: TextView? = null
    /**
     * Bound to the main looper, so the delayed keyboard request runs on the UI thread.
     */
    private val mHandler: Handler? = Handler(Looper.getMainLooper())
    //超过50个字符不能在插入， 同时输入框做超出处理
    private val textChangedListener: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Pasting 60 characters gives delete(50, 60), which drops the last 10. Editing the
            // Editable here calls afterTextChanged again, and on that pass the length is 50, so
            // nothing more is cut.
            if (s?.length!! > 50) {
                s!!.delete(50, s.length)
                Toast.makeText(context, "最长50字哦~", Toast.LENGTH_SHORT).show()
            }
            // Text of only spaces trims to empty, so the button stays gray and unclickable.
            val trim = s.toString().trim()
            if (trim.isNotEmpty()) {
                sendBtn?.isClickable = true
                sendBtn?.background = context?.resources?.getDrawable(R.drawable.ic_keyborad_send_yellow)
            } else {
                sendBtn?.isClickable = false
                sendBtn?.background = context?.resources?.getDrawable(R.drawable.ic_keyborad_send_gray)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window.setBackgroundDrawableResource(R.color.transparent)
        dialog.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.window.decorView.setPadding(0, 0, 0, 0)
        // Full screen width and a fixed 48 dp height, so the window covers only the input row at
        // the bottom.
        dialog.window.setLayout(ScreenUtils.getScreenWidth(), DimensUtils.dpToPx(48f))
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_keyboard_input, container, false)
        return rootView
    }

    private fun init() {
        inputBox = rootView?.findViewById(R.id.input_box)
        sendBtn = rootView?.findViewById(R.id.send_btn)
        // An offline tap only shows a toast. An online tap without a login sends nothing. Either
        // way the dialog still closes.
        sendBtn?.setOnClickListener {
            if (NetworkUtils.isNetworkAvailable()) {
                if (ServiceManager.getService(IUserLoginInfoService::class.java)?.isLogined()!!) {
                    // Read before setText(null) below, or the message would be empty. Clearing the
                    // box also fires the watcher, which grays the button again.
                    val msg = inputBox?.editableText.toString().trim()
                    KLog.log("KeyBoardInputFragment", "KeyBoardInputFragment sendMsg -> $msg")
                    inputBox?.setText(null)
                    ServiceManager.getService(IMessageBehaviorService::class.java)?.sendMessage(msg)
                }
            } else {
                ToastUtil.showToast("你的网络不行了，请检查下自己的网络！")
            }
            dismissAllowingStateLoss()
        }
        // setOnClickListener makes a view clickable, so this line must follow it. The box starts
        // empty, and the watcher only reacts to later edits.
        sendBtn?.isClickable = false
        inputBox?.addTextChangedListener(textChangedListener)
        showSoftInputMethod()
    }

    private fun showSoftInputMethod() {
        // Waits 200 ms after init before asking for the keyboard. If the views are gone by then,
        // nothing happens.
        mHandler?.postDelayed({
            if (inputBox == null) return@postDelayed
            try {
                // A null context makes this cast throw. The catch below logs it, and no keyboard
                // is shown.
                val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(inputBox, 0)
            } catch (e: Exception) {
                KLog.log("KeyBoardInputFragment", "$e")
            }

        }, 200)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(): KeyBoardInputFragment {
            return KeyBoardInputFragment()
        }
    }

}
