package tv.athena.auth.api

/**
 * Login state, read from the model that AuthModelHolder holds.
 */
abstract class AuthModel {
    abstract val account: Account

    companion object {
        fun getAccountInfo(): Account = AuthModelHolder.authModel.account

        fun getUid(): Long = getAccountInfo().uid

        fun isLogined(): Boolean = getUid() != 0L
    }
}

object AuthModelHolder {
    lateinit var authModel: AuthModel
        private set

    fun setAuthModel(model: AuthModel) {
        authModel = model
    }
}
