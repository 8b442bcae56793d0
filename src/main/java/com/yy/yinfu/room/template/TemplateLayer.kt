/*
 * Acts as one fragment layer of a template. It takes ViewModels from RoomActivity when hosted
 * there and otherwise from its own fragment scope. It runs onTemplateLayerUpdate once both its
 * view exists and template info is ready, in whichever order these arrive. The other lifecycle
 * hooks are empty defaults.
 */
package com.yy.yinfu.room.template

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.CallSuper
import android.view.View
import com.yy.yinfu.arch.viewmodel.AppViewModel
import com.yy.yinfu.arch.viewmodel.BaseVMEventFragment
import com.yy.yinfu.arch.viewmodel.FragmentViewModel
import com.yy.yinfu.room.RoomActivity
import com.yy.yinfu.room.getTemplateViewModel

abstract class TemplateLayer<T : FragmentViewModel> : BaseVMEventFragment<T>(), ITemplateLayer {

    /**
     * 根据模板上下文获取ViewModel对象
     */
    fun <V : AppViewModel> getLayerViewModel(modelClass: Class<V>): V {
        // A null activity or any host other than RoomActivity falls back to a ViewModel scoped to
        // this fragment.
        return if (activity != null) {
            if (activity is RoomActivity) {
                (activity as RoomActivity).getTemplateViewModel(this, modelClass)
            } else {
                ViewModelProviders.of(this).get(modelClass)
            }
        } else {
            ViewModelProviders.of(this).get(modelClass)
        }
    }

    /**
     * The two flags together gate onTemplateLayerUpdate, and neither is ever cleared.
     */
    private var viewCreated = false
    private var templateInfoReady = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        // If the ready signal came before the view, replay it now: first the flag is set with no
        // update, then at view creation the update runs.
        if (templateInfoReady) {
            onTemplateLayerReady()
        }
    }

    /**
     * Overrides must call super, or templateInfoReady is never set and the update never fires.
     */
    @CallSuper
    override fun onTemplateLayerReady() {
        this.templateInfoReady = true
        // Without a view the update waits for onViewCreated; a recreated view updates again
        // because templateInfoReady stays true.
        if (viewCreated) {
            onTemplateLayerUpdate()
        }
    }

    open fun onTemplateLayerUpdate() {

    }

    override fun onTemplateLayerUnLoad() {

    }

    override fun onTemplateLayerLoad() {

    }

    override fun onTemplateLayerReLoad() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
