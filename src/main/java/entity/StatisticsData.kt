package entity

/** One recorded event: its row id, the uuid it was recorded under and the event's name. */
data class StatisticsData(val id: Long = 0, val uuid: String, val eventName: String)
