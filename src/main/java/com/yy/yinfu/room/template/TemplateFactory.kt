/*
 * Maps template keys to class names and creates a new instance of the named class by reflection on
 * every obtain call. The init block fills the registry once per factory. obtain swaps an empty
 * name for the default key, and createTemplate then looks up the entry, loads the class through
 * this class's own loader, checks that it implements ITemplate and calls its no-argument
 * constructor. An unknown key, an empty class name or a class that is not an ITemplate raises
 * IllegalArgumentException.
 */
package com.yy.yinfu.room.template

class TemplateFactory : ITemplateFactory{
    companion object {
        private const val DEFAULT = "default"
    }

    private val templates: MutableMap<String, TemplateInfo> = mutableMapOf()

    init {
        // The keys "default" and "1" both name the same class, so an empty id and "1" produce the
        // same kind of template.
        register(DEFAULT, TemplateInfo("Default", 0,
            "com.yy.yinfu.room.biz.RoomTemplate"))
        register("1", TemplateInfo("SingleMic", 0,
            "com.yy.yinfu.room.biz.RoomTemplate"))
        register("2", TemplateInfo("MultiMic", 1,
            "com.yy.yinfu.room.biz.RoomMultiMicTemplate"))
    }

    /**
     * Gets the template according to  name.
     *
     * @return Specified mode of ITemplate implementation
     */
    override fun obtain(name: String): ITemplate {
        // The parameter is read-only, so a local copy takes the default when the name is empty.
        var name = name
        if (name.isEmpty()) {
            name = DEFAULT
        }
        return createTemplate(name)
    }

    /**
     * Creating templates
     */
    private fun createTemplate(name: String): ITemplate {
        // For example, "3" has no entry and throws, while "2" resolves to the multi-mic class
        // name.
        val template = templates[name]
            ?: throw IllegalArgumentException("Unknown template name=$name")
        val className = template.className
        if (className.isEmpty()) {
            throw IllegalArgumentException(
                "Unknown template entry empty name = " + name +
                        " ,template name = " +
                        template.name
            )
        }
        val baseClass = ITemplate::class.java
        val specifiedClass: Class<*> = javaClass.classLoader?.loadClass(className)!!
        // This check runs before instantiation, so the cast in the try block always succeeds.
        if (!baseClass.isAssignableFrom(specifiedClass)) {
            throw IllegalArgumentException(
                "Specified template must be implement from ITemplate [name = " +
                        "$name ,template name = ${template.name}]"
            )
        }
        // Reflection failures are rethrown as RuntimeException, with the original exception kept
        // as the cause.
        return try {
            specifiedClass.newInstance() as ITemplate
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $specifiedClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $specifiedClass", e)
        }
    }

    /**
     * Registering a key that already exists replaces its earlier entry.
     */
    private fun register(key: String, template: TemplateInfo) {
        templates[key] = template
    }


}
