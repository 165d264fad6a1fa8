/*
 * Creates arrays reflectively with the reference array's runtime component type, and checks that
 * toIndex does not exceed size.
 */
package app.util

fun <T> newArrayOfNulls(reference: Array<T>, size: Int): Array<T> {
    val componentType = reference.javaClass.componentType
    return java.lang.reflect.Array.newInstance(componentType, size) as Array<T>
}

@JvmName("checkToIndex")
fun checkToIndex(toIndex: Int, size: Int): Unit {
    if (toIndex > size)
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
}
