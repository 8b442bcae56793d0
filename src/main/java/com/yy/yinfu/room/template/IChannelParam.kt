/*
 * Exposes two string getters: a function and a template id.
 */
package com.yy.yinfu.room.template

interface IChannelParam {

    fun getFunction(): String

    fun getTemplateId(): String

    companion object

}
