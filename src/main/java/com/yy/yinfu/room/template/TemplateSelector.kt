package com.yy.yinfu.room.template

class TemplateSelector {

    private val factoryDelegate = lazy { TemplateFactory() }

    fun loadTemplate(param: IChannelParam, applyTo: ITemplateContainer){
        val template = getFactory2().obtain(param.templateName)
        template.init()
        applyTo.accept(template)
    }

    fun loadTemplate(param: String, applyTo: ITemplateContainer){
        val template = getFactory2().obtain(param)
        template.init()
        applyTo.accept(template)
    }

    private fun getFactory2(): ITemplateFactory {
        return factoryDelegate.value
    }
}
