package kotlin.math

/**
 * 数学常量的内部实现
 */
internal object Constants {

    /**
     * LN2 is about 0.6931. With epsilon at 2^-52 (about 2.2e-16), the two Taylor bounds are 2^-26
     * and 2^-13, and their reciprocals are 2^26 and 2^13.
     */
    @JvmField
    @PublishedApi
    internal val LN2 = Math.log(2.0)

    /**
     * the double precision epsilon, essentially 2^-52
     */
    @JvmField
    @PublishedApi
    internal val epsilon = Math.ulp(1.0)

    /**
     * square root of epsilon
     */
    @JvmField
    @PublishedApi
    internal val taylor_2_bound = Math.sqrt(epsilon)

    /**
     * square root of taylor_2_bound
     */
    @JvmField
    @PublishedApi
    internal val taylor_n_bound = Math.sqrt(taylor_2_bound)

    /**
     * reciprocal of taylor_2_bound
     */
    @JvmField
    @PublishedApi
    internal val upper_taylor_2_bound = 1.0 / taylor_2_bound

    /**
     * reciprocal of taylor_n_bound
     */
    @JvmField
    @PublishedApi
    internal val upper_taylor_n_bound = 1.0 / taylor_n_bound
}
