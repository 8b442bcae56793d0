/*
 * Checks whether particular apps are installed by looking for a package name in the device's
 * installed-package list, and each public check passes one fixed package name to the shared
 * private lookup.
 */
package com.yy.yinfu.utils

import tv.athena.util.AppContext

class ShareHelper {

    companion object {

        private fun isPackageInstalled(packageName: String): Boolean {
            // Compares each installed package name for an exact match and returns on the first
            // hit, and a null list yields false.
            val packages = AppContext.get().packageManager.getInstalledPackages(0)
            if (packages != null) {
                for (i in packages.indices) {
                    val name = packages[i].packageName
                    if (name == packageName) {
                        return true
                    }
                }
            }
            return false
        }


        fun isWeChatInstall(): Boolean {
            return isPackageInstalled("com.tencent.mm")
        }


        fun isQQInstall(): Boolean {
            return isPackageInstalled("com.tencent.mobileqq")
        }
    }
}
