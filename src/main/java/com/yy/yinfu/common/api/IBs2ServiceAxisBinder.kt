/*
 * Builds the IBs2Service implementation for the service framework: a new Bs2Service on each call.
 */
package com.yy.yinfu.common.api

import com.yy.yinfu.common.bs2.Bs2Service
import tv.athena.core.axis.AxisBinder

class `IBs2Service$$AxisBinder` : AxisBinder<IBs2Service> {
    override fun buildAxisPoint(clazz: Class<IBs2Service>): IBs2Service {
        return Bs2Service()
    }
}
