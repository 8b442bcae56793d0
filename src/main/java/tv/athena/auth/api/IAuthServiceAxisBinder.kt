/*
 * Binds the auth service interface, and each build call returns a new AuthService.
 */
package tv.athena.auth.api

import tv.athena.auth.impl.AuthService
import tv.athena.core.axis.AxisBinder

class `IAuthService$$AxisBinder` : AxisBinder<IAuthService> {
    override fun buildAxisPoint(clazz: Class<IAuthService>): IAuthService {
        return AuthService()
    }
}
