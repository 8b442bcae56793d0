/*
 * Stores layers by container view id and places each one into its container through child fragment
 * transactions in setup. loopLayer lets the template broadcast calls to all stored layers. A layer
 * must be added before setup to be shown.
 */
package com.yy.yinfu.room.template

import com.yy.yinfu.arch.viewmodel.BaseVMFragment
import com.yy.yinfu.arch.viewmodel.FragmentViewModel

abstract class TemplateLayerContainer<T : FragmentViewModel> : BaseVMFragment<T>() {

    /**
     * Keyed by container view id; adding with an existing id replaces the earlier layer.
     */
    private val layers = mutableMapOf<Int, TemplateLayer<out FragmentViewModel>>()

    fun <V : FragmentViewModel> addTemplateLayer(id: Int, layer: TemplateLayer<V>) {
        layers.put(id, layer)
    }

    fun setup() {
        layers.entries
                .forEach {
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.replace(it.key, it.value)
                    // Commits even after state is saved, so this placement may not survive a state
                    // restore.
                    transaction.commitAllowingStateLoss()
                }
    }

    /**
     * Visits every stored layer in insertion order, whether or not setup has run.
     */
    fun loopLayer(block: (ITemplateLayer) -> Unit) {
        layers.entries
                .forEach {
                    block(it.value)
                }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
