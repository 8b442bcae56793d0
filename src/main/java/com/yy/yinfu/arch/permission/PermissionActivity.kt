package com.yy.yinfu.arch.permission

import com.yy.yinfu.arch.BaseActivity

/**
 * Base of the activities that ask for runtime permissions.
 */
open class PermissionActivity : BaseActivity()
