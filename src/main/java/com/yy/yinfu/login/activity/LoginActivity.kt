/*
 * Runs the login screen, which has two panels: third-party login buttons that call LoginViewModel,
 * and a phone panel where you enter a formatted 11-digit number and a 4-character code. Clicks go
 * to the view model. It reports back through loadingEvent, which drives an injected StateView
 * overlay, and through loginStateEvent, where true closes the activity; a code request answers
 * instead through a SendCodeCallback. The countDownTimer field is the shared state: while it is
 * non-null, the code button ignores clicks and the input watcher leaves the button's style alone.
 * startSmsCountDown sets it and onFinish clears it. The back arrow, the help link and the back key
 * all leave the phone panel through toThirdLogin.
 */
package com.yy.yinfu.login.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.ImmersionBar
import com.yy.yinfu.login.R
import com.yy.yinfu.login.api.base.LoginType
import com.yy.yinfu.uilib.stateview.StateView

import tv.athena.core.service.ServiceManager
import tv.athena.hiido.api.IHiidoService
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.util.toast.ToastUtil

/**
 * Registers the screen under this ARouter path, so other modules can open it by path without
 * referring to the class.
 */
@Route(path = "/Login/LoginActivity")
class LoginActivity : AeFragmentActivity() {
    /**
     * Scoped to this activity through ViewModelProviders, so the same instance comes back across
     * configuration changes.
     */
    private var viewModel: LoginViewModel? = null

    /**
     * Non-null only while the 60-second code countdown runs. The code button and
     * inputChangedListener both test it, to block resends and to keep the button's sent style.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Counts back presses made on the third-party panel: the first shows an exit hint and the
     * second finishes the activity.
     */
    private var backPressCount = 0

    /**
     * Loading overlay, injected into this activity in onCreate and shown or hidden according to
     * loadingEvent.
     */
    private var stateView: StateView? = null

    private val TAG = "LoginActivity"

    /**
     * 是否第一次点击获取验证码
     */
    private var isFirstCodeRequest = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_login)

        // Reports that the login screen was shown. The it?. call skips the report when the service
        // lookup gives null.
        ServiceManager.getService(IHiidoService::class.java).let {
            it?.reportEvent(0, LoginViewModel.LOGIN_EVENT, LoginViewModel.LOGIN_SHOW_EVENT)
        }


        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        findViewById<RelativeLayout>(R.id.wechat_login).setOnClickListener {
            viewModel?.thirdPartyLogin(this, LoginType.WECHAT)
        }

        findViewById<RelativeLayout>(R.id.qq_login).setOnClickListener {
            viewModel?.thirdPartyLogin(this, LoginType.QQ)
        }

        // Switches to the phone panel and asks for the keyboard only if the number field actually
        // took focus.
        findViewById<RelativeLayout>(R.id.to_phone_login).setOnClickListener {
            findViewById<View>(R.id.layout_third_login).visibility = View.GONE
            findViewById<View>(R.id.layout_phone_login).visibility = View.VISIBLE
            if (findViewById<EditText>(R.id.phone_number).requestFocus()) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(findViewById<EditText>(R.id.phone_number), InputMethodManager.SHOW_IMPLICIT)
            }
        }

        findViewById<ImageView>(R.id.phone_login_back).setOnClickListener {
            toThirdLogin()
        }

        findViewById<TextView>(R.id.login_help).setOnClickListener { }

        (findViewById<LinearLayout>(R.id.title_bar).layoutParams).let {
            // Makes the title bar taller by the status bar height, because onResume makes the
            // status bar transparent and the layout draws under it.
            it.height = it.height + ImmersionBar.getStatusBarHeight(this)
        }

        findViewById<Button>(R.id.get_verification_code).setOnClickListener {
            // A running countdown means a code was just sent, so taps are ignored until onFinish
            // sets the timer back to null.
            if (countDownTimer != null) return@setOnClickListener
            // Strips the spaces the formatter inserted so the view model gets bare digits, e.g.
            // "138 1234 5678" is sent as "13812345678".
            viewModel?.getVerificationCode(findViewById<EditText>(R.id.phone_number).text.toString().replace(" ", ""),
                    object : SendCodeCallback {
                        override fun onCodeSent() {
                            // The first successful send names the number; later sends only say the
                            // code was sent again. The flag stays false for the rest of the
                            // activity's life.
                            if (isFirstCodeRequest) {
                                ToastUtil.showToast("已向${findViewById<EditText>(R.id.phone_number).text.toString().replace(" ", "")}发送验证码")
                                isFirstCodeRequest = false
                            } else {
                                ToastUtil.showToast("验证码已重新发送")
                            }
                            (findViewById<Button>(R.id.get_verification_code)).background = resources.getDrawable(R.drawable.bg_button_get_sms)
                            (findViewById<Button>(R.id.get_verification_code)).setTextColor(Color.parseColor("#ffffffff"))
                            // Moves focus to the code field so the user can type the received code
                            // at once.
                            if (findViewById<EditText>(R.id.verification_code).requestFocus()) {
                                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                inputMethodManager.showSoftInput(findViewById<EditText>(R.id.verification_code), InputMethodManager.SHOW_IMPLICIT)
                            }

                            // Runs last, after the button has been given its sent style, so the
                            // non-null timer then stops inputChangedListener from switching it
                            // back to the enabled style.
                            startSmsCountDown()
                        }
                    })
        }

        findViewById<Button>(R.id.phone_login).setOnClickListener {
            // The code is passed as typed. The input watcher only restyles this button and never
            // disables it, so this runs even with incomplete input.
            viewModel?.phoneLogin(findViewById<EditText>(R.id.phone_number).text.toString().replace(" ", ""),
                    findViewById<EditText>(R.id.verification_code).text.toString())
        }

        viewModel?.loginStateEvent?.observe(this, Observer { onLoginSuccess(it) })

        // Injected into this activity's content; the semi-transparent white background lets the
        // form show through while loading.
        stateView = StateView.inject(this)
        stateView?.setLoadingBgColor(Color.parseColor("#66ffffff"))
        viewModel?.loadingEvent?.observe(this, Observer { onLoginLoading(it) })

        findViewById<TextView>(R.id.delete_phone_number).setOnClickListener {
            findViewById<EditText>(R.id.phone_number).setText("")
        }

        // The same watcher is on both fields, so the button styles are recomputed whichever field
        // changes.
        findViewById<EditText>(R.id.phone_number).addTextChangedListener(inputChangedListener)

        findViewById<EditText>(R.id.verification_code).addTextChangedListener(inputChangedListener)

        initSpannable()

        // When this watcher rewrites the text with setText, every watcher runs again on the new
        // text. That second pass finds the text already formatted and leaves it alone.
        findViewById<EditText>(R.id.phone_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Keeps the number grouped 3-4-4 with spaces at indexes 3 and 8, e.g. "13812345678"
            // becomes "138 1234 5678". start is the edit start, before the count removed and count the
            // count inserted.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Empty text needs no grouping; this is also the path taken when the field is
                // cleared with setText("").
                if (s.isNullOrEmpty()) return

                val result = StringBuilder()
                for (i in 0 until s!!.length) {
                    // 手机号按 3-4-4 分段，第4位和第9位为空格，其余空格去掉
                    if (i == 3 || i == 8 || s[i] != ' ') {
                        result.append(s[i])
                        // When the character just appended becomes the fourth or ninth and is not
                        // a space, a space is put in front of it. A digit typed at a separator
                        // slot is therefore pushed right, e.g. "1384" becomes "138 4".
                        if (result.length == 4 || result.length == 9) {
                            if (result[result.length - 1] != ' ') result.insert(result.length - 1, ' ')
                        }
                    }

                }

                // Rewrites only when grouping changed something; this check is what stops the
                // setText below from calling itself forever.
                if (result.toString() != s.toString()) {
                    // Puts the cursor after the edited character. If a space now sits at the edit
                    // point, an insert (before == 0) skips past it and a delete steps back over it. A
                    // single-character delete elsewhere moves back one.
                    var index = start + 1
                    // E.g. typing the fourth digit into "138" gives s "1384", start 3, before 0.
                    // The result "138 4" has a space at 3, so index goes from 4 to 5, just after
                    // the "4".
                    if (result.getOrNull(start) == ' ') {
                        if (before == 0) index++
                        else index--
                    } else {
                        if (before == 1) --index
                    }

                    findViewById<EditText>(R.id.phone_number).setText(result.toString())
                    // minOf keeps the cursor inside the text when the result is shorter than
                    // index.
                    findViewById<EditText>(R.id.phone_number).setSelection(minOf(index, result.length))
                }


            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

    }

    /**
     * Recomputes the look of the code button and the login button from both fields after every
     * edit. It changes only backgrounds and text colour, never whether a button can be clicked.
     */
    private val inputChangedListener = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // Spaces from the formatter are removed, so the length tests count digits only.
            val phoneNumber = findViewById<EditText>(R.id.phone_number).text?.toString()?.replace(" ", "")
            val verificationCode = findViewById<EditText>(R.id.verification_code).text
            // The clear button is shown whenever at least one digit is present.
            if (phoneNumber?.length == 0) findViewById<TextView>(R.id.delete_phone_number).visibility = View.GONE
            else {
                findViewById<TextView>(R.id.delete_phone_number).visibility = View.VISIBLE
            }
            if (phoneNumber?.length == 11) {
                // While a countdown runs, the code button keeps its sent style even with a full
                // number.
                if (countDownTimer == null) {
                    (findViewById<Button>(R.id.get_verification_code)).background = resources.getDrawable(R.drawable.bg_button_get_sms_enable)
                    (findViewById<Button>(R.id.get_verification_code)).setTextColor(Color.parseColor("#ffFE5823"))
                }

                // Login looks enabled only with 11 digits and exactly 4 code characters, e.g. "138
                // 1234 5678" with "1234".
                if (verificationCode?.length == 4) (findViewById<Button>(R.id.phone_login)).background = resources.getDrawable(R.drawable.bg_button_phone_login_enable)
                else (findViewById<Button>(R.id.phone_login)).background = resources.getDrawable(R.drawable.bg_button_phone_login)
            } else {
                (findViewById<Button>(R.id.get_verification_code)).background = resources.getDrawable(R.drawable.bg_button_get_sms)
                (findViewById<Button>(R.id.get_verification_code)).setTextColor(Color.parseColor("#ffffffff"))
                (findViewById<Button>(R.id.phone_login)).background = resources.getDrawable(R.drawable.bg_button_phone_login)
            }

        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }
    }

    /**
     * Builds the two tappable texts under the forms. Each link runs from the first index of its
     * first character to one past the last index of its final character, so the ranges hold only
     * while those characters stay where they are in the literals. The first help link returns to
     * the third-party panel; the other three click handlers are empty.
     */
    private fun initSpannable() {
        val helpSpanString = SpannableString("登录遇到问题？换个方式登录 或 给我们反馈")
        // In the help text "换" is at 7 and the last "录" is at 12, so the link covers [7, 13).
        // lastIndexOf skips the "录" at index 1.
        helpSpanString.setSpan(UnderlineSpan(), helpSpanString.indexOf("换"), helpSpanString.lastIndexOf("录") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val change = object : ClickableSpan() {
            override fun onClick(widget: View?) {
                toThirdLogin()
            }

        }//第三方登录
        helpSpanString.setSpan(change, helpSpanString.indexOf("换"), helpSpanString.lastIndexOf("录") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        helpSpanString.setSpan(ForegroundColorSpan(Color.parseColor("#ff4a9afd")), helpSpanString.indexOf("换"), helpSpanString.lastIndexOf("录") + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        helpSpanString.setSpan(BackgroundColorSpan(Color.parseColor("#00ffffff")), helpSpanString.indexOf("换"), helpSpanString.lastIndexOf("录") + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Covers [16, 21), the phrase at the end of the help text.
        helpSpanString.setSpan(UnderlineSpan(), helpSpanString.indexOf("给"), helpSpanString.lastIndexOf("馈") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val feedback = object : ClickableSpan() {
            override fun onClick(widget: View?) {
            }

        }//反馈
        helpSpanString.setSpan(feedback, helpSpanString.indexOf("给"), helpSpanString.lastIndexOf("馈") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        helpSpanString.setSpan(ForegroundColorSpan(Color.parseColor("#ff4a9afd")), helpSpanString.indexOf("给"), helpSpanString.lastIndexOf("馈") + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        helpSpanString.setSpan(BackgroundColorSpan(Color.parseColor("#00ffffff")), helpSpanString.indexOf("给"), helpSpanString.lastIndexOf("馈") + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.help_massage).text = helpSpanString
        // LinkMovementMethod is what sends taps on the TextView to the ClickableSpan handlers.
        findViewById<TextView>(R.id.help_massage).movementMethod = LinkMovementMethod.getInstance()

        val provisionSpanString = SpannableString("登录即代表你同意音福的隐私政策和服务条款")
        // The two links cover [11, 15) and [16, 20); the character at 15 between them gets no
        // link.
        provisionSpanString.setSpan(UnderlineSpan(), provisionSpanString.indexOf("隐"), provisionSpanString.lastIndexOf("策") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val policy = object : ClickableSpan() {
            override fun onClick(widget: View?) {
            }

        }//隐私政策
        provisionSpanString.setSpan(policy, provisionSpanString.indexOf("隐"), provisionSpanString.lastIndexOf("策") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        provisionSpanString.setSpan(UnderlineSpan(), provisionSpanString.indexOf("服"), provisionSpanString.lastIndexOf("款") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val terms = object : ClickableSpan() {
            override fun onClick(widget: View?) {
            }

        }//服务条款
        provisionSpanString.setSpan(terms, provisionSpanString.indexOf("服"), provisionSpanString.lastIndexOf("款") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Unlike the help text, here the colour spans cover the whole string, from 0 to its
        // length, not only the link ranges.
        provisionSpanString.setSpan(ForegroundColorSpan(Color.parseColor("#ff3f3f3f")), 0,
                provisionSpanString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        provisionSpanString.setSpan(BackgroundColorSpan(Color.parseColor("#ffffffff")), 0,
                provisionSpanString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.legal_provision).text = provisionSpanString
        findViewById<TextView>(R.id.legal_provision).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun startSmsCountDown() {
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                // Cancelling first stops any pending tick, which matters when toThirdLogin calls
                // onFinish by hand while the timer is still running.
                countDownTimer?.cancel()
                countDownTimer = null
                (findViewById<Button>(R.id.get_verification_code)).text = "获取验证码"
                val phoneNumber = findViewById<EditText>(R.id.phone_number).text?.toString()?.replace(" ", "")
                // Gives the button back its enabled style only if a full number is still entered;
                // otherwise the sent style stays.
                if (phoneNumber?.length == 11) {
                    (findViewById<Button>(R.id.get_verification_code)).background = resources.getDrawable(R.drawable.bg_button_get_sms_enable)
                    (findViewById<Button>(R.id.get_verification_code)).setTextColor(Color.parseColor("#ffFE5823"))
                }
            }

            // The button shows the whole seconds left, e.g. a tick with 59 400 ms remaining shows
            // "59S".
            override fun onTick(millisInFuture: Long) {
                (findViewById<Button>(R.id.get_verification_code)).text = (millisInFuture / 1000).toString() + "S"
            }

        }.start()
    }

    private fun onLoginSuccess(loginSuccess: Boolean?) {
        if (loginSuccess!!) finish()
    }

    /**
     * Returns to the third-party panel and resets the phone form. Clearing both fields lets the
     * watchers restyle the buttons. Calling onFinish directly stops any countdown and sets the
     * timer to null, so a new code can be requested at once. The fields are cleared first, so
     * onFinish sees an empty number and leaves the code button in its plain style.
     */
    private fun toThirdLogin() {
        findViewById<View>(R.id.layout_third_login).visibility = View.VISIBLE
        findViewById<View>(R.id.layout_phone_login).visibility = View.GONE
        findViewById<EditText>(R.id.phone_number).setText("")
        findViewById<EditText>(R.id.verification_code).setText("")
        countDownTimer?.onFinish()
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.phone_number).windowToken, 0)
    }

    private fun onLoginLoading(isLoading: Boolean?) {
        if (isLoading!!) {
            stateView?.showLoading("登录中...")
        } else {
            stateView?.hideLoading()
        }

    }

    override fun onBackPressed() {
        // On the phone panel, back returns to the third-party panel and is not counted toward
        // exiting.
        if (findViewById<View>(R.id.layout_phone_login).visibility == View.VISIBLE) {
            toThirdLogin()
            return
        }
        backPressCount++
        if (backPressCount == 1) Toast.makeText(this@LoginActivity, "再按一次返回键退出", Toast.LENGTH_SHORT).show()
        else if (backPressCount == 2) finish()
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, with a transparent status bar to match the extra title bar
        // height added in onCreate.
        ImmersionBar.with(this).statusBarDarkFont(false).transparentStatusBar().init()
        // Hides the keyboard only when the third-party panel is showing, so coming back to the
        // phone form keeps it open.
        if (findViewById<View>(R.id.layout_third_login).visibility == View.VISIBLE) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.phone_number).windowToken, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
        viewModel?.onViewModelDestroy()
        // Cancels a running countdown so its ticks and onFinish stop touching views after the
        // activity is destroyed.
        countDownTimer?.cancel()
    }
}
