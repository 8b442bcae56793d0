/*
 * Gives a template to the screen that displays it.
 */
package com.yy.yinfu.room.template

/** What shows a template: the room screen. */
interface ITemplateContainer {
    fun applyTo(template: ITemplate)
}
