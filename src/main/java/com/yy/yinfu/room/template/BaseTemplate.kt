/*
 * Acts as a template fragment that passes each template lifecycle event on to every registered
 * layer through loopLayer. It turns fragment attach and detach into the abstract hooks
 * onTemplateAttach and onTemplateDetach. Subclasses choose the layout through getTemplateRoot.
 */
package com.yy.yinfu.room.template

import android.content.Context
import android.support.v4.app.Fragment
import com.yy.yinfu.arch.viewmodel.FragmentViewModel

abstract class BaseTemplate<T : FragmentViewModel> : TemplateLayerContainer<T>(), ITemplate {

    override fun getLayoutId(): Int {
        // The layout id comes from the subclass, so each template decides its own root layout.
        return getTemplateRoot()
    }

    override fun onTemplateLoad() {
        loopLayer {
            it.onTemplateLayerLoad()
        }
    }

    override fun onTemplateReLoad() {
        loopLayer {
            it.onTemplateLayerReLoad()
        }
    }

    override fun onUnLoadTemplate() {
        loopLayer {
            it.onTemplateLayerUnLoad()
        }
    }

    override fun onTemplateCreate() {

    }

    override fun onTemplateInfoReady() {
        // Each layer marks itself ready; a layer whose view is not created yet defers its update
        // to its own onViewCreated.
        loopLayer {
            it.onTemplateLayerReady()
        }
    }

    override fun getRoot(): Fragment {
        return this
    }

    /**
     * 在模板attach的时候回调
     */
    abstract fun onTemplateAttach(context: Context?)

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The hook runs after super.onAttach, so the fragment is already attached when subclasses
        // see the context.
        onTemplateAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        // The hook runs after super.onDetach has finished.
        onTemplateDetach()
    }

    /**
     * 在模板detach的时候回调
     */
    abstract fun onTemplateDetach()

    abstract fun getTemplateRoot(): Int

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
