/*
 * Gives fragments in a room screen their ViewModels. When a template root exists, all fragments
 * under that template share one instance.
 */
package com.yy.yinfu.room

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import com.yy.yinfu.arch.viewmodel.AppViewModel

// 优先从当前模板的容器 Fragment 获取 ViewModel，没有容器时使用传入的 fragment
fun <T : AppViewModel> RoomActivity.getTemplateViewModel(
    fragment: Fragment,
    klass: Class<T>
): T {
    // Calling this after the activity is destroyed throws instead of returning a model.
    if (isDestroyed) {
        throw IllegalStateException("Can't access ViewModels from onDestroy")
    }
    val template = currentTemplate
    val container = template?.getRoot()
    val templateViewModel: T
    if (container == null) {
        templateViewModel = ViewModelProviders.of(fragment).get(klass)
    } else {
        templateViewModel = ViewModelProviders.of(container).get(klass)
    }
    return templateViewModel
}
