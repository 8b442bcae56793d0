/*
 * Load, reload, unload and ready callbacks for one layer, named after the template's own steps.
 */
package com.yy.yinfu.room.template

/** A layer of a template, told what happens to its template. */
interface ITemplateLayer {
    fun onTemplateLayerLoad()

    fun onTemplateLayerReLoad()

    fun onTemplateLayerUnLoad()

    fun onTemplateLayerReady()
}
