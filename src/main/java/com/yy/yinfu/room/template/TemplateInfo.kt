package com.yy.yinfu.room.template

/** A registered template: its name, type and implementing class. */
class TemplateInfo(val name: String, val type: Int, val className: String)
