package dao

import androidx.room.Dao

/** The cast database's DAO; no code in the app queries it yet, so it declares no query. */
@Dao
interface CastDao
