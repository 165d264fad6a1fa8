package app.history.entry

/** One play of a song: which, and when (ms since the epoch). */
class PlayHistoryEntry(val songId: Long, val playedAt: Long)
