package error

/** A failed file operation that threw nothing of its own. */
class ErrorInfo(message: String? = null) : Exception(message)
