/*
 * start adds a fragment with no UI to the activity, tagged with the intent's action. Its onCreate
 * launches the intent, and onActivityResult removes the fragment and passes the result code and
 * data to done.
 */
package tv.athena.platform.components

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

/**
 * Starts another app's screen for a result on an activity's behalf, hands the result on and removes
 * itself.
 */
class ResultFragment : Fragment() {
    var intent: Intent? = null
    var done: (resultCode: Int, data: Intent?) -> Unit = { _, _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request code is fixed because each fragment launches only one intent.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The fragment is removed before done runs. done is a no-op unless start set it.
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
        done(resultCode, data)
    }

    companion object {
        fun start(activity: Activity, intent: Intent, done: (resultCode: Int, data: Intent?) -> Unit) {
            val request = ResultFragment()
            request.intent = intent
            // The activity must be a FragmentActivity or the cast throws. commitNow adds the
            // fragment at once rather than on a later pass of the main loop.
            request.done = done
            (activity as FragmentActivity).supportFragmentManager.beginTransaction().add(request, intent.action).commitNow()
        }
    }
}
