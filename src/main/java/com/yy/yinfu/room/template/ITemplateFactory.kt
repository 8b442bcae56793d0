/*
 * Turns a registered template name into a template instance for the room to apply.
 */
package com.yy.yinfu.room.template

/** Makes the template registered under a name. */
interface ITemplateFactory {
    fun obtain(name: String): ITemplate
}
