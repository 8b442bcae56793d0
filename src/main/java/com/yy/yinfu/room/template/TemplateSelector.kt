/*
 * Resolves a template by id through a factory, runs its onTemplateCreate hook and only then hands
 * it to the container, in the same order in both overloads.
 */
package com.yy.yinfu.room.template

class TemplateSelector {

    /**
     * The factory and its registry are built on the first load and then reused.
     */
    private val factoryDelegate = lazy { TemplateFactory() }

    fun loadTemplate(param: IChannelParam, applyTo: ITemplateContainer){
        val template = getFactory().obtain(param.getTemplateId())
        template.onTemplateCreate()
        applyTo.applyTo(template)
    }

    fun loadTemplate(param: String, applyTo: ITemplateContainer){
        val template = getFactory().obtain(param)
        template.onTemplateCreate()
        applyTo.applyTo(template)
    }

    private fun getFactory(): ITemplateFactory {
        return factoryDelegate.value
    }
}
