/*
 * record writes to the database on the caller's thread and then schedules the upload. It reads the
 * first stored uuid, or makes and stores one, inserts an event row with it, and enqueues one-time
 * work named WORK_NAME with the app's label as input.
 */
package com.fenvaro.promotion.statistics

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fenvaro.promotion.statistics.db.StatisticsDatabase
import com.fenvaro.promotion.statistics.worker.StatisticsEventWorker
import entity.StatisticsData
import entity.UuidData
import java.util.UUID

/**
 * Records a usage event for StatisticsEventWorker and schedules the upload. The install's uuid is
 * made on the first event.
 */
object StatisticsRecorder {
    const val WORK_NAME = "statistics_event"

    @JvmStatic
    fun record(context: Context, eventName: String) {
        val dao = StatisticsDatabase.getInstance(context).statisticsDao()
        // Only the first stored uuid is used; with none, a random one is made and stored.
        val uuid = dao.getUuidList().firstOrNull()?.uuid
            ?: UUID.randomUUID().toString().also { dao.insertUuid(UuidData(it)) }
        dao.insert(StatisticsData(uuid = uuid, eventName = eventName))
        // The app's visible label, passed to the worker as "app_name".
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        val request = OneTimeWorkRequest.Builder(StatisticsEventWorker::class.java)
            .setInputData(Data.Builder().putString("app_name", appName).build())
            .build()
        // With KEEP, calls made while that work is still pending do not replace it; their rows
        // stay in the table.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
    }
}
