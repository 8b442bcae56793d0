package com.yy.yinfu.arch.permission

import com.yy.yinfu.arch.BaseFragment

/**
 * Base of the fragments that ask for runtime permissions.
 */
abstract class PermissionFragment : BaseFragment()
