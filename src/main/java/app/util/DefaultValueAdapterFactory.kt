/*
 * create returns a factory that Moshi consults for each requested type. For the given raw class
 * with no qualifier annotations, it wraps the next adapter in the chain. Reading turns a JSON null
 * into the default, while writing passes through unchanged.
 */
package app.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/** A Moshi adapter factory that reads a JSON null of [type] as [defaultValue]. */
object DefaultValueAdapterFactory {
    fun <T> create(type: Class<T>, defaultValue: T): JsonAdapter.Factory =
        object : JsonAdapter.Factory {
            override fun create(requested: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
                // Returning null lets Moshi try the other factories, so annotated uses of the
                // class are left to them.
                if (Types.getRawType(requested) != type || annotations.isNotEmpty()) return null
                val delegate = moshi.nextAdapter<T>(this, requested, annotations)
                return object : JsonAdapter<T>() {
                    override fun fromJson(reader: JsonReader): T? =
                        if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<T>().let { defaultValue }
                        else delegate.fromJson(reader)

                    override fun toJson(writer: JsonWriter, value: T?) = delegate.toJson(writer, value)
                }
            }
        }
}
