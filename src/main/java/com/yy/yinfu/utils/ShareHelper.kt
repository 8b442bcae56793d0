package com.yy.yinfu.utils

import tv.athena.util.AppContext

class ShareHelper {

    companion object {

        /**
         * Scans every installed package with no flags, in order. A null list counts as not
         * installed.
         */
        private fun isPackageInstalled(packageName: String): Boolean {
            val packInfo = AppContext.get().packageManager.getInstalledPackages(0)
            if (packInfo != null) {
                for (i in packInfo.indices) {
                    val pn = packInfo[i].packageName
                    if (pn == packageName) {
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
