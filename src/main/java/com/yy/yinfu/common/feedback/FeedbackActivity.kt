/*
 * Runs a feedback form in which a radio group picks the problem category. Three of the categories
 * show one free-text field, and the fourth swaps in a song, singer and language form. Both text
 * fields share one watcher, and the watcher enables the submit button only while the edited field
 * has text. On submit, the activity checks the network, builds a '#'-tagged content string for the
 * selected category, shows a loading overlay and passes the content and contact to
 * FeedbackViewModel.uploadFeedback. The view model's feedbackEvent then hides the overlay and
 * either closes the screen or leaves it open for a retry. selectedProblemId links the radio
 * selection to submission.
 */
package com.yy.yinfu.common.feedback

import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.common.R
import com.yy.yinfu.uilib.stateview.StateView
import com.yy.yinfu.utils.NetworkUtils
import kotlin.jvm.JvmField
import com.gyf.barlibrary.ImmersionBar
import tv.athena.util.StringUtils
import tv.athena.util.common.DimensUtils
import tv.athena.util.toast.ToastUtil

@Route(path = "/Common/FeedbackActivity")
class FeedbackActivity : BaseVMActivity<FeedbackViewModel>() {
    @Autowired(name = "type")
    @JvmField
    var feedbackType: String? = null
    /**
     * Holds the view id of the checked radio button, not an index. The when blocks compare it
     * against each button's id.
     */
    private var selectedProblemId = 0
    /**
     * Stays null until the first submit, so the ?. calls in the observer do nothing if an event
     * arrives before any submit.
     */
    private var stateView: StateView? = null

    override fun obtainViewModel(): FeedbackViewModel {
        return obtainViewModel(FeedbackViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_feedback)
        // Must run before the preselection at the end of onCreate reads feedbackType. Otherwise
        // the else branch would always pick problem_4.
        ARouter.getInstance().inject(this)
        val textChanged: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Looks only at the field that was just edited. For example, deleting the last
            // character of song_name disables the button and swaps in the inactive drawable.
            override fun afterTextChanged(s: Editable?) {
                if (StringUtils.isEmpty(s?.toString())) {
                    findViewById<Button>(R.id.feedback_ok).isEnabled = false
                    findViewById<Button>(R.id.feedback_ok).background = this@FeedbackActivity.resources.getDrawable(R.drawable.bg_button)
                } else {
                    findViewById<Button>(R.id.feedback_ok).isEnabled = true
                    findViewById<Button>(R.id.feedback_ok).background = this@FeedbackActivity.resources.getDrawable(R.drawable.bg_button_enable)
                }
            }

        }
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.feedback_content).windowToken, 0)
                finish()
            }
        })
        // The button starts disabled because both fields are empty when the screen opens.
        findViewById<Button>(R.id.feedback_ok).isEnabled = false
        findViewById<EditText>(R.id.feedback_content).addTextChangedListener(textChanged)
        findViewById<EditText>(R.id.song_name).addTextChangedListener(textChanged)
        // Sets a default that matches problem_1. If the preselection below checks a different
        // button, the check-change listener replaces this value.
        selectedProblemId = findViewById<RadioButton>(R.id.problem_1).id
        findViewById<RadioGroup>(R.id.radio_group_problem_type).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                selectedProblemId = checkedId
                // The branch conditions are runtime ids rather than constants, so each one is
                // compared in turn. The button state is recomputed from the newly visible field,
                // because the watcher only fires on edits and would otherwise leave the state from
                // the previous category.
                when (checkedId) {
                    findViewById<RadioButton>(R.id.problem_1).id,
                    findViewById<RadioButton>(R.id.problem_2).id,
                    findViewById<RadioButton>(R.id.problem_4).id -> {
                        findViewById<EditText>(R.id.feedback_content).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.not_find_song).visibility = View.GONE
                        findViewById<EditText>(R.id.feedback_content).requestFocus()
                        if (StringUtils.isEmpty(findViewById<EditText>(R.id.feedback_content).text)) {
                            findViewById<Button>(R.id.feedback_ok).isEnabled = false
                            findViewById<Button>(R.id.feedback_ok).background = this@FeedbackActivity.resources.getDrawable(R.drawable.bg_button)
                        } else {
                            findViewById<Button>(R.id.feedback_ok).isEnabled = true
                            findViewById<Button>(R.id.feedback_ok).background = this@FeedbackActivity.resources.getDrawable(R.drawable.bg_button_enable)
                        }
                    }
                    // Only song_name decides whether submit is allowed. Singer and language have
                    // no watcher and may be left empty.
                    findViewById<RadioButton>(R.id.problem_3).id -> {
                        findViewById<EditText>(R.id.feedback_content).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.not_find_song).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.song_name).requestFocus()
                        if (StringUtils.isEmpty(findViewById<EditText>(R.id.song_name).text)) {
                            findViewById<Button>(R.id.feedback_ok).isEnabled = false
                            findViewById<Button>(R.id.feedback_ok).background = this@FeedbackActivity.resources.getDrawable(R.drawable.bg_button)
                        } else {
                            findViewById<Button>(R.id.feedback_ok).isEnabled = true
                            findViewById<Button>(R.id.feedback_ok).background = this@FeedbackActivity.resources.getDrawable(R.drawable.bg_button_enable)
                        }

                    }
                }
            }
        })
        findViewById<Button>(R.id.feedback_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Returns before the overlay is shown or anything is sent, so the form stays as it
                // was.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.show("你的网络不行了，请检查下自己的网络！")
                    return
                }
                // Stays empty if selectedProblemId matches none of the four buttons.
                var content = ""
                when (selectedProblemId) {
                    findViewById<RadioButton>(R.id.problem_1).id -> {
                        content = "#歌房问题#" + findViewById<EditText>(R.id.feedback_content).text.toString()
                    }
                    findViewById<RadioButton>(R.id.problem_2).id -> {
                        content = "#头像问题#" + findViewById<EditText>(R.id.feedback_content).text.toString()
                    }
                    findViewById<RadioButton>(R.id.problem_4).id -> {
                        content = "#功能建议#" + findViewById<EditText>(R.id.feedback_content).text.toString()
                    }
                    findViewById<RadioButton>(R.id.problem_3).id -> {
                        val song = findViewById<EditText>(R.id.song_name).text.toString()
                        val singer = findViewById<EditText>(R.id.singer).text.toString()
                        val lang = findViewById<EditText>(R.id.language).text.toString()
                        // Empty fields leave adjacent separators. For example, song "A", an empty
                        // singer and language "B" give the tag followed by "A##B".
                        content = "#找不到伴奏#" + song + "#" + singer + "#" + lang
                    }
                }
                // A StateView is obtained on each tap and kept in the field, so the feedbackEvent
                // observer can hide its loading view.
                stateView = StateView.inject(this@FeedbackActivity)
                stateView?.setLoadingBgColor(Color.parseColor("#66ffffff"))
                stateView?.showLoading("反馈中...")
                // Returns nothing. The outcome arrives later through feedbackEvent.
                viewModel.uploadFeedback(content, findViewById<EditText>(R.id.feedback_contact).text?.toString())
            }
        })
        // The observer is bound to this activity's lifecycle. success!! throws on a null value,
        // and the view model only ever posts true or false. On failure the screen stays open with
        // the button enabled, so the user can send again.
        viewModel.feedbackEvent.observe(this, object : Observer<Boolean?> {
            override fun onChanged(success: Boolean?) {
                stateView?.hideLoading()
                if (success!!) {
                    ToastUtil.show("反馈成功")
                    this@FeedbackActivity.finish()
                } else {
                    findViewById<Button>(R.id.feedback_ok).isEnabled = true
                    ToastUtil.show("反馈失败，请稍后再试")
                }
            }
        })
        // Preselect the problem type passed in through the router, defaulting to suggestions
        when (feedbackType) {
            "歌房问题" -> findViewById<RadioButton>(R.id.problem_1).isChecked = true
            "头像问题" -> findViewById<RadioButton>(R.id.problem_2).isChecked = true
            "功能建议" -> findViewById<RadioButton>(R.id.problem_4).isChecked = true
            "找不到伴奏" -> findViewById<RadioButton>(R.id.problem_3).isChecked = true
            else -> findViewById<RadioButton>(R.id.problem_4).isChecked = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. For example, at density 3 the height is 144 px plus the status
        // bar's height.
        findViewById<LinearLayout>(R.id.title_bar).layoutParams.height = DimensUtils.dpToPx(48f) + ImmersionBar.getStatusBarHeight(this)
    }
}
