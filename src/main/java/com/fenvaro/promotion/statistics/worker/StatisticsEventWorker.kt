/*
 * Uploads locally stored statistics events from WorkManager and deletes them from the database
 * once the server accepts them. doWork reads the stored uuid and the pending events grouped by
 * event name, then requires an "app_name" input string. With several event names it posts one
 * batch whose "data" field is a JSON object of row counts per name. With exactly one name it posts
 * that name and its row count. Rows are deleted only after an HTTP success whose body head code is
 * 200, so any other outcome keeps them for a later run.
 */
package com.fenvaro.promotion.statistics.worker

import android.content.Context
import android.text.TextUtils
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import api.ApiClient
import com.fenvaro.promotion.statistics.db.StatisticsDatabase
import common.AppUtils
import entity.StatisticsData
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class StatisticsEventWorker(
    private val context: Context,
    private val parameters: WorkerParameters
) : Worker(context, parameters) {

    private val database: StatisticsDatabase by lazy {
        StatisticsDatabase.getInstance(context)
    }

    override fun doWork(): Result {

        // Only the first uuid row is used; with none the request cannot be built, so WorkManager
        // is asked to retry later instead of failing.
        val uuidDataList = database.statisticsDao().getUuidList()
        if (uuidDataList.isEmpty()) {
            return Result.retry()
        }
        val uuidData = uuidDataList[0]

        val statisticsDataListMap = database.statisticsDao().getStatisticsDataMap()

        // No pending events means there is nothing to send, and that counts as a completed run.
        if (statisticsDataListMap.isEmpty()) {
            return Result.success()
        }

        // A missing or empty app_name input also yields retry, not failure.
        val app_name = parameters.inputData.getString("app_name")
        if (app_name == null || TextUtils.isEmpty(app_name)) {
            return Result.retry()
        }

        val app_ver = AppUtils.getVersionName(context)

        val requestHeaders = hashMapOf(
            "Content-Type" to "application/x-www-form-urlencoded",
            "Accept" to "application/json"
        )

        // The map is known to be non-empty here, so the else branch handles exactly one event
        // name.
        return if (statisticsDataListMap.size > 1) {
            // Several events: send the count of each event as one JSON batch
            try {
                // Empty lists are left out of the counts: open with 3 rows, click with 1 row and
                // share with 0 rows become {"open":3,"click":1}, which Moshi turns into the JSON
                // text sent as the data field.
                val counts = mutableMapOf<String, Int>()
                statisticsDataListMap.forEach { (name, rows) ->
                    if (rows.isNotEmpty()) {
                        counts[name] = rows.size
                    }
                }
                val data = Moshi.Builder().add(KotlinJsonAdapterFactory())
                    .build()
                    .adapter(MutableMap::class.java)
                    .toJson(counts)

                val fields = hashMapOf(
                    "uu" to uuidData.uuid,
                    "ii" to app_name,
                    "app_ver" to app_ver,
                    "data" to data
                )
                val response =
                    ApiClient.getService(context).statisticsEventList(requestHeaders, fields).execute()
                if (response.isSuccessful) {
                    val result =
                        response.body()
                            ?: return Result.failure()
                    if (result.head.code == 200) {
                        // Every list in the map is deleted, including empty ones that were skipped
                        // when counting.
                        statisticsDataListMap.forEach {
                            database.statisticsDao().delete(it.value)
                        }
                    } else {
                        return Result.failure()
                    }
                } else {
                    // A non-2xx response, a null body and a non-200 head code all end as failure
                    // with the rows kept.
                    return Result.failure()
                }
                Result.success()
            } catch (e: Exception) {
                // Network or serialisation exceptions also become failure and leave the rows
                // stored.
                e.printStackTrace()
                Result.failure()
            }
        } else {
            // Copy the single entry out of the map; this loop runs once.
            var eventName = ""
            var statisticsDataList: MutableList<StatisticsData> = mutableListOf()
            statisticsDataListMap.forEach {
                eventName = it.key
                statisticsDataList = it.value
            }

            if (statisticsDataList.isEmpty()) {
                return Result.success()
            }

            try {
                // The first row's own uuid is preferred and the stored uuid is used only when it
                // is empty; val is the row count as text, so 5 rows send "5".
                val fields = hashMapOf(
                    "uu" to if (TextUtils.isEmpty(statisticsDataList[0].uuid)) uuidData.uuid else statisticsDataList[0].uuid,
                    "evn" to eventName,
                    "ii" to app_name,
                    "app_ver" to app_ver,
                    "val" to "${statisticsDataList.size}"
                )
                val response =
                    ApiClient.getService(context).statisticsEvent(requestHeaders, fields).execute()
                if (response.isSuccessful) {
                    val result =
                        response.body()
                            ?: return Result.failure()
                    if (result.head.code == 200) {
                        // Deletes exactly the rows that were counted in val.
                        database.statisticsDao().delete(statisticsDataList)
                    } else {
                        return Result.failure()
                    }
                } else {
                    return Result.failure()
                }
                Result.success()
            } catch (e: Exception) {
                e.printStackTrace()
                Result.failure()
            }
        }
    }
}
