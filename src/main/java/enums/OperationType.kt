/*
 * Enumerates the three file operations whose results the app reports.
 */
package enums

/** The file operation a result belongs to: copy into the vault, export out of it, rename. */
enum class OperationType {
    ENCRYPTED,
    DECRYPT,
    RENAME
}
