/*
 * Builds one result code: the raw code is normalized, then offset by 100,000 times the failure
 * type.
 */
package tv.athena.share.api

class ShareFailResult(private val failType: FailType, private val code: Int, private val description: String) {

    fun getResultCode(): Int = normalizeCode() + getSdkPrefix()

    /**
     * Example: NATIVE_SDK with code -5 gives 10,005, plus 100,000, so 110,005.
     */
    private fun normalizeCode() = when {
        code < 0 -> negativeBase - code
        code >= blockSize -> code % blockSize
        else -> code
    }

    private fun getSdkPrefix() = blockSize * failType.type

    private val blockSize = 100_000
    private val negativeBase = 10_000

    enum class FailType(val type: Int) {
        UNKNOWN(-1),
        NATIVE_SDK(1),
        AUTH_ARCH(2),
        SHARE_ARCH(3)
    }

    object ShareFailCode {

    }

    companion object
}
