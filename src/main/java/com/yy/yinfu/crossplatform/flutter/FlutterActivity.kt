/*
 * Hosts one BaseFlutterFragment in a container built in code and passes it the launch extras
 * unchanged. It forwards activity results and back presses to that fragment so the Flutter page
 * handles them first.
 */
package com.yy.yinfu.crossplatform.flutter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import tv.athena.platform.components.AeFragmentActivity

/**
 * Shows a Flutter page: the route, its data and the ids of its native methods and passageways
 * come in the extras.
 */
@Route(path = "/Flutter/FlutterActivity")
class FlutterActivity : AeFragmentActivity() {
    private var page: BaseFlutterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // generateViewId gives the container a unique id, which the fragment transaction needs in
        // order to place the page in it.
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        page = BaseFlutterFragment.newInstance(intent.extras)
        supportFragmentManager.beginTransaction().replace(container.id, page!!).commit()
    }

    /** What the page's native methods start answers the page. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        page?.onActivityResult(requestCode, resultCode, data)
    }

    /** Back goes to the Flutter page first. */
    override fun onBackPressed() {
        // Only an explicit true from the page consumes back; false, or no page, falls through to
        // the default back handling.
        if (page?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
