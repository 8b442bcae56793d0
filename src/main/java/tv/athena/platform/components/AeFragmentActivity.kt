package tv.athena.platform.components

import android.support.v4.app.FragmentActivity

/**
 * Base of the athena components' activities.
 */
open class AeFragmentActivity : FragmentActivity()
