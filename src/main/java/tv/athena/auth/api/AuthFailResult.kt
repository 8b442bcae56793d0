package tv.athena.auth.api

/**
 * Why an auth call failed: the login SDK's code and text (code 0 when a code request succeeded).
 */
data class AuthFailResult(val code: Int, val desc: String)
