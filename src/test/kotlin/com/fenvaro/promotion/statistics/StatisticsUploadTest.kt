/*
 * Runs a local HttpServer that parses each POST body as a URL-encoded form, records the path and
 * fields, and answers with a JSON head whose code comes from answerCode. Before each test,
 * ApiClient is pointed at this server through PreferenceStore. The first test lets EventTracker
 * enqueue the unique StatisticsRecorder work and polls WorkManager until that work ends. The
 * second builds StatisticsEventWorker by hand with its own WorkerParameters and calls doWork
 * directly, so no scheduling is involved.
 */
package com.fenvaro.promotion.statistics

import android.os.Looper
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import analytics.EventTracker
import api.ApiClient
import com.fenvaro.promotion.statistics.db.StatisticsDatabase
import com.fenvaro.promotion.statistics.worker.StatisticsEventWorker
import com.sun.net.httpserver.HttpServer
import entity.StatisticsData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.PreferenceStore
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors

/** Recorded events are uploaded by StatisticsEventWorker to the local statistics server. */
@RunWith(RobolectricTestRunner::class)
class StatisticsUploadTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use goes through StatisticsDatabase.getInstance again.
     */
    private val dao get() = StatisticsDatabase.getInstance(context).statisticsDao()
    private lateinit var server: HttpServer
    private val posts = mutableListOf<Pair<String, Map<String, String>>>()
    private val noParam = android.util.Pair("", "")
    /**
     * Read by the handler on every request; the HTTP status is always 200, and only the code
     * inside the JSON head changes.
     */
    private var answerCode = 200

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, which is read back through server.address to
        // build the base URL.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").associate {
                // limit = 2 keeps any later '=' inside the value instead of splitting it again.
                val (k, v) = it.split("=", limit = 2)
                k to URLDecoder.decode(v, "UTF-8")
            }
            // The handler runs on the server's own thread rather than the test thread, so the adds
            // are synchronized.
            synchronized(posts) { posts.add(exchange.requestURI.path to form) }
            val body = """{"head":{"code":$answerCode,"msg":"ok"}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        PreferenceStore.put(context, ApiClient.KEY_BASE_URL, "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun trackedEventsAreUploadedAsOneBatchAndDeletedOnCode200() {
        EventTracker.track(context, "open", noParam)
        EventTracker.track(context, "open", noParam)
        EventTracker.track(context, "share", noParam)
        val workManager = WorkManager.getInstance(context)
        // Polls for up to 20 s of wall time, because the unique work may not be listed at first.
        // Each pass runs the main-looper tasks, then sleeps 20 ms so the worker's threads can make
        // progress.
        val deadline = System.currentTimeMillis() + 20_000
        while (workManager.getWorkInfosForUniqueWork(StatisticsRecorder.WORK_NAME).get().let { it.isEmpty() || it.any { !it.state.isFinished } }
            && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfosForUniqueWork(StatisticsRecorder.WORK_NAME).get().single().state)
        val (path, form) = posts.single()
        assertEquals("/statistics/event_list", path)
        assertEquals(dao.getUuidList().single().uuid, form["uu"])
        // Three tracked events go out as one post to event_list, whose data field counts them per
        // name: open twice, share once.
        assertEquals("""{"open":2,"share":1}""", form["data"])
        assertTrue(form["ii"]!!.isNotEmpty())
        // A code of 200 in the answer makes the worker delete the rows it uploaded.
        assertTrue(dao.getStatisticsDataMap().isEmpty())
    }

    @Test
    fun aSingleEventIsKeptWhenTheServerAnswersAnotherCode() {
        answerCode = 500
        // A uuid is stored first so the post's uu field can be checked against it.
        dao.insertUuid(entity.UuidData("stored-uuid"))
        val storedUuid = dao.getUuidList().first().uuid
        // The form's uu is taken from the stored uuid list, not from this row.
        dao.insert(StatisticsData(uuid = "", eventName = "open"))
        val executor = Executors.newSingleThreadExecutor()
        // Built by hand with one single-thread executor serving as both the background executor
        // and the task executor. The progress and foreground updaters return futures that are
        // never set.
        val parameters = WorkerParameters(
            UUID.randomUUID(), Data.Builder().putString("app_name", "Player").build(), emptyList(),
            WorkerParameters.RuntimeExtras(), 0, 0, executor, WorkManagerTaskExecutor(executor),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )

        // With 500 as the answer code, the worker returns failure.
        assertEquals(ListenableWorker.Result.failure(), StatisticsEventWorker(context, parameters).doWork())
        val (path, form) = posts.single()
        // A lone event goes to the per-event path with its fields flattened into the form, not to
        // event_list.
        assertEquals("/statistics/event", path)
        // ii carries the input data's app_name, and val is the event's count of one.
        assertEquals(mapOf("uu" to storedUuid, "evn" to "open", "ii" to "Player", "app_ver" to "1.0", "val" to "1"), form)
        val kept = dao.getStatisticsDataMap().getValue("open")
        // A code other than 200 leaves the row in the database.
        assertEquals(1, kept.size)
        // The kept row is removed so none remains after this test.
        dao.delete(kept)
        executor.shutdown()
    }
}
