/*
 * Every call reads the base URL again and builds a new Moshi and a new Retrofit, so a changed
 * setting takes effect on the next call. Retrofit rejects a base URL that does not end in "/".
 */
package api

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import prefs.PreferenceStore
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The statistics server's client. The server's base URL is the setting KEY_BASE_URL (ending in
 * "/"), a local server by default.
 */
object ApiClient {
    const val KEY_BASE_URL = "statistics_base_url"
    const val DEFAULT_BASE_URL = "http://127.0.0.1:8091/"

    @JvmStatic
    fun getService(context: Context): StatisticsService {
        val baseUrl = PreferenceStore.get(context, KEY_BASE_URL, DEFAULT_BASE_URL) as String
        // KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes such as
        // StatisticsResult through reflection.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(StatisticsService::class.java)
    }
}
