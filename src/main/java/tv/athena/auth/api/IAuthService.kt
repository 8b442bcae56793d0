/*
 * Service interface through which callers get the auth configuration, which may be absent.
 */
package tv.athena.auth.api

import tv.athena.auth.impl.IAuthConfig

interface IAuthService {
    fun authConfig(): IAuthConfig?
}
