/*
 * Drives SearchActivity by setting the keyword text and waiting for the names in the result rows,
 * logged in as a seeded user. It follows and then unfollows a found user and checks the follow
 * state in StandIns.accounts. It then covers a keyword with no match, and an empty keyword, which
 * clears the rows and hides the delete icon. Last, it searches for the user itself, and the follow
 * must end in the failure toast.
 */
package com.yy.yinfu.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.rowButton
import com.yy.yinfu.StandIns.shown
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.home.search.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthModel

/** User search, its empty result and empty keyword, the follow toggle and a refused follow. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.server
        }
    }

    @Test
    fun searchFollowsAndUnfollowsAndRefusesWhatTheCodeRefuses() {
        // the seeded user 大伟, with a profile the search finds
        StandIns.login("13800010008")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val root = search.window.decorView
        // Returns the names in row order, so the found checks also fix the order of the results.
        fun names() = shown(root, R.id.tv_name).map { (it as TextView).text.toString() }
        val keyword = search.findViewById<EditText>(R.id.et_home_search)

        keyword.setText("老师")
        waitFor("found") { names() == listOf("王老师", "李老师") }
        rowButton(root, "王老师").performClick()
        waitFor("followed") { rowButton(root, "王老师").text == "已关注" }
        rowButton(root, "王老师").performClick()
        waitFor("unfollowed") { rowButton(root, "王老师").text == "关注" }
        assertEquals(0, StandIns.accounts.followState(AuthModel.getUid(), 10003))

        keyword.setText("没有这个人")
        waitFor("empty result") { shown(root, R.id.stateView).isNotEmpty() }

        keyword.setText("")
        // Checked without waiting: clearing the keyword must empty the rows at once.
        assertTrue(names().isEmpty())
        assertEquals(View.GONE, search.findViewById<View>(R.id.iv_search_delete).visibility)

        // following oneself is refused by the server
        keyword.setText("大伟")
        waitFor("found oneself") { names() == listOf("大伟") }
        // single() also proves that the user's own row has exactly one right button.
        shown(root, R.id.tv_right_btn).single().performClick()
        waitFor("refused") { ShadowToast.showedToast("关注失败，请稍后再试") }
    }
}
