/*
 * Keeps a small SQLite file with a table of uuids and a table of numbered events, each tied to a
 * uuid, and gives the whole process one shared helper. Callers reach the rows through
 * StatisticsDao, which is built from this helper.
 */
package com.fenvaro.promotion.statistics.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.storage.DatabaseHelper

/** The recorded usage events waiting for upload, and the install's uuid. */
class StatisticsDatabase(context: Context) : DatabaseHelper(context, "statistics.db", null, 1) {
    /**
     * Built on the first statisticsDao call, not when the helper is constructed.
     */
    private val dao by lazy { StatisticsDao(this) }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE uuid_data (uuid TEXT PRIMARY KEY)")
        db.execSQL("CREATE TABLE statistics_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL, event_name TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override fun openDatabase(): SQLiteDatabase = writableDatabase

    fun statisticsDao(): StatisticsDao = dao

    companion object {
        @Volatile private var instance: StatisticsDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): StatisticsDatabase =
            instance ?: synchronized(this) { instance ?: StatisticsDatabase(context.applicationContext).also { instance = it } }
    }
}
