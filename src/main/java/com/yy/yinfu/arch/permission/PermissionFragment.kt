package com.yy.yinfu.arch.permission

import android.support.v4.app.Fragment

/**
 * Base of the fragments that ask for runtime permissions.
 */
abstract class PermissionFragment : Fragment()
