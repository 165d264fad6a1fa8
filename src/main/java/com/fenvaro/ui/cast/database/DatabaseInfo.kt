/*
 * Room database base type that exposes the CastDao accessor for cast data.
 */
package com.fenvaro.ui.cast.database

import dao.CastDao
import androidx.room.RoomDatabase

abstract class DatabaseInfo : RoomDatabase() {
    abstract fun getCastDao(): CastDao
}
