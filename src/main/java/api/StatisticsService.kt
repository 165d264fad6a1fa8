package api

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/** The statistics server's form-encoded upload calls. */
interface StatisticsService {
    /** Several events at once: the field "data" holds a JSON object of event name → count. */
    @FormUrlEncoded
    @POST("statistics/event_list")
    fun statisticsEventList(@HeaderMap headers: Map<String, String>, @FieldMap fields: Map<String, String>): Call<StatisticsResult>

    /** One event: the fields "evn" (its name) and "val" (its count). */
    @FormUrlEncoded
    @POST("statistics/event")
    fun statisticsEvent(@HeaderMap headers: Map<String, String>, @FieldMap fields: Map<String, String>): Call<StatisticsResult>
}
