package entity

/** The install's stored uuid, sent with every upload. */
data class UuidData(val uuid: String)
