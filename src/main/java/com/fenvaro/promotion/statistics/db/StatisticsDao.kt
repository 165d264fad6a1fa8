/*
 * Each method gets the database through openDatabase and runs raw SQL with bound arguments on
 * uuid_data or statistics_data. delete removes rows by their _id, so rows recorded after a read
 * are not removed.
 */
package com.fenvaro.promotion.statistics.db

import entity.StatisticsData
import entity.UuidData

/** Reads and writes the tables of StatisticsDatabase. */
class StatisticsDao(private val database: StatisticsDatabase) {
    fun getUuidList(): List<UuidData> =
        database.openDatabase().rawQuery("SELECT uuid FROM uuid_data", null).use { c ->
            generateSequence { if (c.moveToNext()) UuidData(c.getString(0)) else null }.toList()
        }

    fun insertUuid(uuidData: UuidData) {
        // With OR IGNORE, a constraint conflict drops the row instead of failing.
        database.openDatabase().execSQL("INSERT OR IGNORE INTO uuid_data (uuid) VALUES (?)", arrayOf(uuidData.uuid))
    }

    fun insert(data: StatisticsData) {
        database.openDatabase().execSQL("INSERT INTO statistics_data (uuid, event_name) VALUES (?, ?)", arrayOf(data.uuid, data.eventName))
    }

    /** The stored rows grouped by event name, in the order they were recorded. */
    fun getStatisticsDataMap(): MutableMap<String, MutableList<StatisticsData>> {
        // LinkedHashMap keeps event names in the order of their first row.
        val map = LinkedHashMap<String, MutableList<StatisticsData>>()
        database.openDatabase().rawQuery("SELECT _id, uuid, event_name FROM statistics_data ORDER BY _id", null).use { c ->
            while (c.moveToNext()) {
                val data = StatisticsData(c.getLong(0), c.getString(1), c.getString(2))
                map.getOrPut(data.eventName) { mutableListOf() }.add(data)
            }
        }
        return map
    }

    fun delete(list: List<StatisticsData>) {
        val db = database.openDatabase()
        // One transaction makes the deletes all or nothing: if a statement throws, endTransaction
        // runs without setTransactionSuccessful and rolls them all back.
        db.beginTransaction()
        try {
            list.forEach { db.execSQL("DELETE FROM statistics_data WHERE _id = ?", arrayOf(it.id)) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
