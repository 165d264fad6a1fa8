/*
 * Moshi reads the JSON head object into Head, and msg may be absent.
 */
package api

/** The statistics server's answer: {"head":{"code":200,"msg":"..."}}; code 200 means stored. */
data class StatisticsResult(val head: Head) {
    data class Head(val code: Int, val msg: String? = null)
}
