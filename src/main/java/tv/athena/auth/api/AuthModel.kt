/*
 * Exposes login state through static helpers that read the model installed in AuthModelHolder. The
 * holder must be set first, or reading the lateinit field throws
 * UninitializedPropertyAccessException.
 */
package tv.athena.auth.api

/**
 * Login state, read from the model that AuthModelHolder holds.
 */
abstract class AuthModel {
    abstract val account: Account
    abstract val lastUid: Long

    companion object {
        fun getAccountInfo(): Account = AuthModelHolder.authModel.account

        fun getUid(): Long = getAccountInfo().uid

        /**
         * A signed-out account carries uid 0, which is what logout stores.
         */
        fun isLogined(): Boolean = getUid() != 0L

        /** The uid that was logged in last, also after a logout. */
        fun lastUid(): Long = AuthModelHolder.authModel.lastUid
    }
}

object AuthModelHolder {
    lateinit var authModel: AuthModel
        private set

    fun setAuthModel(model: AuthModel) {
        authModel = model
    }
}
