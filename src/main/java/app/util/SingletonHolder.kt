/*
 * Uses double-checked locking: the volatile read skips the lock once the instance is set, and the
 * second check inside the lock keeps two first callers from both running creator. Arguments of
 * later calls are ignored.
 */
package app.util

/** One instance of T, made on first use from the argument of that first call. */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
}
