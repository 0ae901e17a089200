/*
 * Converts TeeStaticSignResult to and from JSON, adding a "type" field of "success" or "fail" that
 * picks the subclass when reading. getGson returns a lazily built Gson with this adapter
 * registered for the whole type hierarchy. The adapter does the field work itself through a plain
 * Gson with no such registration, so it never calls back into itself.
 */
package com.bytedance.android.sdk.bdticketguard.key.tee

import com.bytedance.android.sdk.bdticketguard.data.TeeStaticSignResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class TeeStaticSignResultAdapter : JsonSerializer<TeeStaticSignResult>,
    JsonDeserializer<TeeStaticSignResult> {

    companion object {
        private val delegateGson = Gson()
        private val teeGson: Gson by lazy {
            GsonBuilder().registerTypeHierarchyAdapter(
                TeeStaticSignResult::class.java, TeeStaticSignResultAdapter()
            ).create()
        }

        fun getGson(): Gson {
            return teeGson
        }
    }

    override fun serialize(
        src: TeeStaticSignResult?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if (src == null || context == null) {
            return null
        }
        // The plain delegate writes the fields, then the discriminator is added on top, replacing
        // any existing member named type.
        return delegateGson.toJsonTree(src).asJsonObject.apply {
            addProperty(
                "type",
                when (src) {
                    is TeeStaticSignResult.Success -> "success"
                    is TeeStaticSignResult.Fail -> "fail"
                }
            )
        }
    }

    override fun deserialize(
        json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?
    ): TeeStaticSignResult? {
        if (json == null || context == null) {
            return null
        }
        val jsonObject = json.asJsonObject
        // A missing type fails the whole parse rather than falling back to a default subclass.
        val type = jsonObject.get("type")?.asString ?: throw JsonParseException("Missing type field")
        // This removes the discriminator from the caller's own JsonObject before delegating, so
        // the input element is changed as a side effect.
        jsonObject.remove("type")
        return when (type) {
            "success" -> delegateGson.fromJson(jsonObject, TeeStaticSignResult.Success::class.java)
            "fail" -> delegateGson.fromJson(jsonObject, TeeStaticSignResult.Fail::class.java)
            else -> throw JsonParseException("Unknown TeeStaticSignResult type: $type")
        }
    }
}
