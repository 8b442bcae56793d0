/*
 * Registered IScaffoldService implementation: getCore returns the LiveWorker object, and toTest
 * starts VodSampleActivity from the given context.
 */
package com.yy.yinfu.livescaffold

import android.content.Context
import android.content.Intent

import com.yy.yinfu.livescaffold.api.IScaffoldService

import tv.athena.annotation.ServiceRegister

@ServiceRegister
class IScaffoldImpl : IScaffoldService {

    override fun getCore() = LiveWorker

    override fun toTest(context: Context) {
        context.startActivity(Intent(context, VodSampleActivity::class.java))
    }
}
