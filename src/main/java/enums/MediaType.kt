/*
 * Lists the media kinds that file operations handle; VIDEO is the only one defined.
 */
package enums

/** The kind of media a file operation works on. */
enum class MediaType {
    VIDEO
}
