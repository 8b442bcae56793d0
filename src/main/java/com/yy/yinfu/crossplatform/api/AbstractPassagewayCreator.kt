/*
 * Subclasses build new objects on every call, keying the method map by moduleName_methodName and
 * the passageway map by passagewayName.
 */
package com.yy.yinfu.crossplatform.api

/**
 * Makes a new set of native methods (by moduleName_methodName) and passageways (by name) for
 * each page.
 */
abstract class AbstractPassagewayCreator {
    abstract fun createNativeMethods(): Map<String, INativeMethod>

    abstract fun createThirdPartPassageways(): Map<String, AbstractThirdPartPassageway>
}
