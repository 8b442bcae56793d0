/*
 * A registered service that returns the AuthConfig object on every authConfig call.
 */
package tv.athena.auth.impl

import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.IAuthService

@ServiceRegister
class AuthService : IAuthService {
    override fun authConfig(): IAuthConfig = AuthConfig
}
