package app.exception

/** A playlist of that title exists already. */
class PlayListExistsException : Exception()
